/*
 * Static per-layer display settings keyed by AppLayerID: three level thresholds, line and marker
 * colours, and icon sizes. Each level getter starts from a fixed default for the layer. When a
 * MapView is given, it shifts that default by the base-2 logarithm of the map's current pixel size
 * in metres, so one set of defaults serves any map scale.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;

public class AppLayerLayout
{
    /**
     * Node networks get 4, long-distance bicycle and mountainbike routes get 9, and every other
     * layer gets 5; getDefaultMaxMarkerLevel currently returns the same values.
     */
    private static int getDefaultMaxLayerLevel(@NonNull AppLayerID id) {
        switch (id) {
            case BICYCLE_NODE_NETWORK:
            case HIKING_NODE_NETWORK:
                return 4;
            case LONG_DISTANCE_BICYCLE_ROUTES:
            case MOUNTAINBIKE_ROUTES:
                return 9;
            default:
                return 5;
        }
    }

    /**
     * Without a map view the default is returned unchanged. Otherwise each doubling of the metres
     * per pixel lowers the level by one: default 5 at 4 m per pixel gives round(5 - 2) = 3, and at
     * 0.5 m per pixel gives 6.
     */
    public static int getMaxLayerLevel(@NonNull AppLayerID id, @Nullable MapView mapView)
    {
        int defaultLevel = getDefaultMaxLayerLevel(id);
        if (mapView==null) return defaultLevel;
        return (int)Math.round(defaultLevel - Math.log(mapView.getCoordinate().getPixelInMeter())/Math.log(2));
    }

    private static int getDefaultMaxMarkerLevel(@NonNull AppLayerID id) {
        switch (id) {
            case BICYCLE_NODE_NETWORK:
            case HIKING_NODE_NETWORK:
                return 4;
            case LONG_DISTANCE_BICYCLE_ROUTES:
            case MOUNTAINBIKE_ROUTES:
                return 9;
            default:
                return 5;
        }
    }
    /**
     * Applies the same scale shift as getMaxLayerLevel, but to the marker defaults.
     */
    public static int getMaxMarkerLevel(@NonNull AppLayerID id, @Nullable MapView mapView)
    {
        int defaultLevel = getDefaultMaxMarkerLevel(id);
        if (mapView==null) return defaultLevel;
        return (int)Math.round(defaultLevel - Math.log(mapView.getCoordinate().getPixelInMeter())/Math.log(2));
    }

    /**
     * Each preview default is at or below the matching max-level default: 2 against 4 for node
     * networks, 6 against 9 for long-distance bicycle and mountainbike routes, 5 against 5
     * otherwise.
     */
    private static int getDefaultPreviewLevel(@NonNull AppLayerID id) {
        switch (id) {
            case BICYCLE_NODE_NETWORK:
            case HIKING_NODE_NETWORK:
                return 2;
            case LONG_DISTANCE_BICYCLE_ROUTES:
            case MOUNTAINBIKE_ROUTES:
                return 6;
            default:
                return 5;
        }
    }

    public static int getPreviewLevel(@NonNull AppLayerID id, @Nullable MapView mapView)
    {
        int defaultLevel = getDefaultPreviewLevel(id);
        if (mapView==null) return defaultLevel;
        return (int)Math.round(defaultLevel - Math.log(mapView.getCoordinate().getPixelInMeter())/Math.log(2));
    }



    /**
     * The four listed layers get opaque colours, and any other layer gets 0, which as an ARGB int
     * is fully transparent. getMarkerIconStrokeColor returns the same colour per layer, so a
     * marker outline matches its line.
     */
    public static int getLineStringColor(@NonNull AppLayerID id) {
        switch (id) {
            case BICYCLE_NODE_NETWORK:
                return Color.argb(255, 0,128,0);
            case LONG_DISTANCE_BICYCLE_ROUTES:
                return Color.argb(255, 51,51,153);
            case HIKING_NODE_NETWORK:
                return Color.argb(255, 137,33,33);
            case MOUNTAINBIKE_ROUTES:
                return Color.argb(255, 139,69,19);
            default:
                return 0;
        }
    }

    public static int getMarkerIconFillColor(@NonNull AppLayerID id) {
        return Color.WHITE;
    }

    public static int getMarkerIconStrokeColor(@NonNull AppLayerID id) {
        switch (id) {
            case BICYCLE_NODE_NETWORK:
                return Color.argb(255, 0,128,0);
            case LONG_DISTANCE_BICYCLE_ROUTES:
                return Color.argb(255, 51,51,153);
            case HIKING_NODE_NETWORK:
                return Color.argb(255, 137,33,33);
            case MOUNTAINBIKE_ROUTES:
                return Color.argb(255, 139,69,19);
            default:
                return 0;
        }
    }


    /**
     * Route icons grow with their label at 12 plus 8 per character, so a two-character label gives
     * 28 and a null label gives 12. Node-network and other icons are a fixed 30 wide, the same as
     * their height in getIconHeight.
     */
    public static int getIconWidth(@NonNull AppLayerID id, @Nullable String label) {
        switch (id) {
            case BICYCLE_NODE_NETWORK:
            case HIKING_NODE_NETWORK:
                return 30;
            case LONG_DISTANCE_BICYCLE_ROUTES:
            case MOUNTAINBIKE_ROUTES:
                return 12 + 8 * (label==null ? 0 : label.length());
            default:
                return 30;
        }
    }

    public static int getIconHeight(@NonNull AppLayerID id, @Nullable String label) {
        switch (id) {
            case BICYCLE_NODE_NETWORK:
            case HIKING_NODE_NETWORK:
                return 30;
            case LONG_DISTANCE_BICYCLE_ROUTES:
            case MOUNTAINBIKE_ROUTES:
                return 23;
            default:
                return 30;
        }
    }



}
