package nl.teltevex.topogps.waypoint;

import android.content.Context;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.marker.MarkerLabel;
import nl.teltevex.topogps.marker.MarkerLabelPosition;
import nl.teltevex.topogps.marker.markerview.MarkerIconViewManager;
import nl.teltevex.topogps.marker.markerview.MarkerLabelViewManager;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Shows waypoints on the map as markers: an icon per kind (normal, route or search waypoint) with
 * the title beside it. Where icons would overlap, the later one shows only from the scale on at
 * which it stands clear of the earlier ones (its minimum scale).
 */
public class WaypointManager {
    public static final int MARKER_MANAGER_ID = 1;
    /** Icons closer than this on screen overlap. */
    private static final float MINIMAL_SEPARATION_IN_POINTS = 20f;

    private final MarkerIconViewManager iconViewManager;
    private final MarkerLabelViewManager labelViewManager;
    private final float pixelDensity;
    /** The waypoints in the order they were added, each with its marker (null when it has no position on this map). */
    private final ArrayList<Waypoint> waypoints = new ArrayList<>();
    private final Map<Waypoint, Marker> markers = new IdentityHashMap<>();
    private MapView mapView;
    private int nextMarkerIdentifier = 0;

    public WaypointManager(Context context, MapView mapView) {
        this.pixelDensity = mapView.getPixelDensity();
        this.iconViewManager = new MarkerIconViewManager(context, pixelDensity);
        this.labelViewManager = new MarkerLabelViewManager(context, pixelDensity);
        setMapView(mapView);
    }

    /** Moves the markers to another map view (after a change of map). */
    public void setMapView(MapView mapView) {
        if (this.mapView != null) {
            this.mapView.removeMarkerViewManager(labelViewManager);
            this.mapView.removeMarkerViewManager(iconViewManager);
        }
        this.mapView = mapView;
        mapView.addMarkerViewManager(labelViewManager);
        mapView.addMarkerViewManager(iconViewManager);
        updateMarkerManagerMinimumScales();
    }

    public void addWaypoint(Waypoint waypoint, boolean animated) {
        FList<Waypoint> list = new FList<>();
        list.add(waypoint);
        addWaypoints(list, animated);
    }

    /** A waypoint already shown is shown again with its current title and position. */
    public void addWaypoints(FList<Waypoint> waypoints, boolean animated) {
        for (Waypoint waypoint : waypoints) {
            removeMarker(waypoint, false);
            this.waypoints.remove(waypoint);
            this.waypoints.add(waypoint);
        }
        computeMarkers(waypoints, animated);
    }

    public void removeWaypoint(Waypoint waypoint, boolean animated) {
        removeMarker(waypoint, animated);
        waypoints.remove(waypoint);
    }

    public void removeAllWaypoints() {
        for (Waypoint waypoint : waypoints) {
            removeMarker(waypoint, false);
        }
        waypoints.clear();
    }

    /** A copy, in the order the waypoints were added. */
    public FList<Waypoint> getWaypoints() {
        return new FList<>(waypoints);
    }

    /** Works out every marker's minimum scale again, in the order the waypoints were added. */
    public void updateMarkerManagerMinimumScales() {
        for (Waypoint waypoint : waypoints) {
            removeMarker(waypoint, false);
        }
        computeMarkers(waypoints, false);
    }

    private void removeMarker(Waypoint waypoint, boolean animated) {
        Marker marker = markers.remove(waypoint);
        if (marker != null) {
            iconViewManager.removeMarker(marker, animated);
            labelViewManager.removeMarker(marker, animated);
        }
    }

    /**
     * Adds markers for the given waypoints (in the order of the list of all waypoints). Markers a
     * and b overlap below the scale separation / distance; b then hides below that scale, unless a
     * is hidden there anyway.
     */
    private void computeMarkers(List<Waypoint> toAdd, boolean animated) {
        double separation = MINIMAL_SEPARATION_IN_POINTS * pixelDensity;
        for (Waypoint waypoint : new ArrayList<>(waypoints)) {
            if (!toAdd.contains(waypoint)) continue;
            DBPoint wgs = waypoint.getPositionWGS();
            if (!mapView.getCoordinate().getProjection().isProjectableWGS84(wgs)) continue;
            DBPoint xy = mapView.getCoordinate().xyFromWGS(wgs);
            double minimumScale = 0;
            for (Waypoint other : waypoints) {
                Marker shown = markers.get(other);
                if (other == waypoint || shown == null) continue;
                double distance = Distance.euclidean(xy, shown.get_xy());
                double overlapScale = distance == 0 ? Double.MAX_VALUE : separation / distance;
                if (overlapScale > shown.getMinimumScale()) {
                    minimumScale = Math.max(minimumScale, overlapScale);
                }
            }
            String title = waypoint.getTitle();
            MarkerLabel label = title == null || title.isEmpty() ? null : new MarkerLabel(title, MarkerLabelPosition.RIGHT_OF_ICON);
            Marker marker = new Marker(nextMarkerIdentifier++, xy, new MarkerIcon(kind(waypoint.waypointType)), label, minimumScale);
            markers.put(waypoint, marker);
            iconViewManager.addMarker(marker, MARKER_MANAGER_ID, animated);
            labelViewManager.addMarker(marker, MARKER_MANAGER_ID, animated);
        }
    }

    private static MarkerIcon.Kind kind(WaypointType type) {
        if (type == WaypointType.ROUTE) return MarkerIcon.Kind.ROUTE_WAYPOINT;
        if (type == WaypointType.SEARCH) return MarkerIcon.Kind.SEARCH_RESULT;
        return MarkerIcon.Kind.WAYPOINT;
    }
}
