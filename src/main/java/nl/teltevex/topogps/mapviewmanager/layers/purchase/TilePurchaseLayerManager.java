/*
 * setActive always tears down the current layer first: it removes the layer, clears the touch
 * listener and drops the purchase listener. Repeated calls therefore never stack layers or
 * listeners. When activating, it builds the layer on a fresh for-sale table, adds it to the base
 * map view, sends single taps through a GestureDetector to the layer, and subscribes to the
 * purchase handler. Every outcome reaches the active listener through didSetActive. A purchase
 * triggers didChangeAccess, which deactivates the layer and so drops the selection.
 */
package nl.teltevex.topogps.mapviewmanager.layers.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.purchase.ForSaleTableData.ForSaleTableDataFR;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.tools.functional.Performer;

/**
 * The tile purchase layer of the base map while the user selects tiles to buy. A change of map or
 * of access (a purchase) ends the selection.
 */
public class TilePurchaseLayerManager {
    private final Context context;
    private final BaseLayerManager baseLayerManager;
    /**
     * Kept in a field so that addListener and removeListener receive the same Runnable; a new
     * method reference each time would be a different object.
     */
    private final Runnable accessListener = this::didChangeAccess;
    private TilePurchaseLayer tilePurchaseLayer;
    /**
     * The view the layer was added to, so teardown removes the layer from that same view.
     */
    private MapView mapView;
    private Performer<Boolean> activeListener;

    public TilePurchaseLayerManager(Context context, BaseLayerManager baseLayerManager) {
        this.context = context;
        this.baseLayerManager = baseLayerManager;
    }

    /** The layer while it shows, else null. */
    public TilePurchaseLayer getTilePurchaseLayer() {
        return tilePurchaseLayer;
    }

    /** Told whether the layer shows, now and after each setActive (the main screen's dashboard modus). */
    public void setActiveListener(Performer<Boolean> activeListener) {
        this.activeListener = activeListener;
        if (activeListener != null) activeListener.perform(tilePurchaseLayer != null);
    }

    /**
     * Shows the layer on the base map if that is a tile-buy map without a subscription (returns
     * whether it shows); inactive removes it with its selection.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean setActive(boolean active) {
        TopoGPSApp app = TopoGPSApp.getInstance(context);
        if (tilePurchaseLayer != null) {
            mapView.removeLayer(tilePurchaseLayer);
            mapView.setOnTouchListener(null);
            app.getPurchaseManager().getPurchasedPurchaseHandler().removeListener(accessListener);
            tilePurchaseLayer = null;
        }
        MapAccess mapAccess = app.getMapAccess();
        MapID mapID = baseLayerManager.getBaseLayerMapID();
        // The layer is built only when the map access has a tile access table for the base map;
        // otherwise the listener is told false.
        if (!active || mapAccess.tileAccessTable(mapID) == null) return didSetActive(false);
        mapView = baseLayerManager.getMapView();
        TilePurchaseLayer layer = new TilePurchaseLayer(mapView, forSaleTable(mapID), mapAccess);
        tilePurchaseLayer = layer;
        mapView.addLayer(layer);
        GestureDetector taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Converts the tap's screen point to a map point; the return value tells the
                // detector whether the tap was used.
                return layer.toggleTileAtXY(mapView.getMapPointWithScreenPoint(new DBPoint(event.getX(), event.getY())));
            }
        });
        // Returning false passes the event on to the map view's own handling, so panning and
        // zooming keep working while taps are watched.
        mapView.setOnTouchListener((view, event) -> {
            taps.onTouchEvent(event);
            return false;
        });
        app.getPurchaseManager().getPurchasedPurchaseHandler().addListener(accessListener);
        return didSetActive(true);
    }

    private boolean didSetActive(boolean active) {
        if (activeListener != null) activeListener.perform(active);
        return active;
    }

    /** A completed purchase ends the selection. */
    private void didChangeAccess() {
        // While inactive, a purchase does nothing; setActive(false) also tells the active listener
        // false.
        if (tilePurchaseLayer != null) setActive(false);
    }

    /** The map's tiles for sale at its pay-per-tile base level. */
    private static BoughtTable forSaleTable(MapID mapID) {
        BoughtTable table = new BoughtTable(mapID, MapSelector.getMapWithID(mapID).payPerTileBaseLevel);
        // Only FR_TOPO gets for-sale data joined in.
        if (mapID == MapID.FR_TOPO) ForSaleTableDataFR.joinForSaleTable(table);
        return table;
    }
}
