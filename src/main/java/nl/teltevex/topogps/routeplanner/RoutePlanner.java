/*
 * Keeps an editable route plan as a list of legs: one per added point, or per joined route.
 * `addPoint` asks each active node-network planner in turn for a path from the current end. If one
 * is found, its points become the leg; otherwise the leg is the bare point. Every change
 * (`addPoint`, `undo`, `reset`, `join`) funnels into `changed()`. `changed()` rebuilds the route
 * from the concatenated leg points, recomputes the junction track, hands the plan to the to-go
 * distance manager, redraws it on the current map view and notifies listeners. Switching active on
 * or off only notifies listeners.
 */
package nl.teltevex.topogps.routeplanner;

import android.graphics.Color;

import java.util.ArrayList;

import nl.teltevex.topogps.main.screen.addons.dashboard.ToGoDistanceManager;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.geometry.network.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.geometry.network.PointLocation;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDataManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RouteManager;
import nl.teltevex.topogps.route.RouteWithPath;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.CopyMode;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The route plan on the main map: the points a user adds, each joined to the one before in a
 * straight line or, where a node-network layer is on and has data, along its network. The plan is
 * drawn in the path layer's plan slot and followed by the to-go distance; it stays on the map when
 * the planner closes, until reset.
 */
public class RoutePlanner {
    public static final int PLAN_LINE_COLOR = Color.rgb(0, 90, 230);
    /** How far (degrees of latitude) an added point may lie from a network to be routed over it. */
    private static final double NETWORK_TOLERANCE_IN_DEGREES = 0.005;
    /**
     * Passed to the junction finder as its matching distance, 0.05 km, which is 50 m.
     */
    private static final double JUNCTION_TOLERANCE_IN_KM = 0.05;
    /**
     * Networks are tried in this order, so where both link two points the bicycle network wins.
     */
    private static final AppLayerID[] NODE_NETWORKS = {AppLayerID.BICYCLE_NODE_NETWORK, AppLayerID.HIKING_NODE_NETWORK};

    public interface Listener {
        /** The plan, or whether the planner is active, changed. */
        void routePlannerDidChange(RoutePlanner planner);
    }

    /** The way to one added point (or a joined route), in order; layer is null for a straight leg. */
    private static class Leg {
        final FList<DBPoint> points;
        final AppLayerID layer;

        Leg(FList<DBPoint> points, AppLayerID layer) {
            this.points = points;
            this.layer = layer;
        }
    }

    private final ToGoDistanceManager toGoDistanceManager;
    private final AppLayerDataManager dataManager;
    /**
     * Concatenating every leg's points in order gives the plan's polyline; the last point of the
     * last leg is where the next leg starts from.
     */
    private final FList<Leg> legs = new FList<>();
    private final FList<Listener> listeners = new FList<>();
    private MapView mapView;
    private boolean active = false;
    /**
     * Replaced by a fresh Route in `changed()` rather than edited, so a reference held by a caller
     * keeps the old plan.
     */
    private Route route = new Route();
    /**
     * Recomputed in `changed()`; null unless some leg came from a network whose planner has a node
     * finder.
     */
    private NodeNetworkTrack nodeNetworkTrack;

    public RoutePlanner(MapView mapView, ToGoDistanceManager toGoDistanceManager, AppLayerDataManager dataManager) {
        this.mapView = mapView;
        this.toGoDistanceManager = toGoDistanceManager;
        this.dataManager = dataManager;
    }

    /** Draws the plan again on another map view (after a change of map). */
    public void setMapView(MapView mapView) {
        // The old view's plan path is cleared first, otherwise it would keep showing the plan
        // after the switch.
        this.mapView.getPathLayer().setPlanPath(null);
        this.mapView = mapView;
        draw();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // A repeated value is ignored, so listeners hear only real transitions.
        if (this.active == active) return;
        this.active = active;
        notifyListeners();
    }

    /** Never null; a new route after each change of the plan. */
    public Route getRoute() {
        return route;
    }

    /** The numbered junctions along a plan that uses a node network; null otherwise. */
    public NodeNetworkTrack getNodeNetworkTrack() {
        return nodeNetworkTrack;
    }

    /** Where the plan passes the junction with this index of getNodeNetworkTrack(); null when there is none. */
    public DBPoint getNetworkNodePosition(int index) {
        // The index must fall within the track's distance list, which gives each junction's
        // distance along the plan.
        if (nodeNetworkTrack == null || index < 0 || index >= nodeNetworkTrack.getDistancesInKM().size()) return null;
        double distanceInKM = nodeNetworkTrack.getDistancesInKM().get(index);
        FList<DBPoint> points = getPoints();
        // Walks the polyline adding segment lengths and returns the first vertex at or past the
        // junction's distance, without interpolating. With segments of 0.4 and 0.6 km and a
        // junction at 0.5 km, the second vertex is at 0.4 (too short), so the third vertex, at
        // 1.0, is returned.
        double walked = 0;
        for (int i = 0; i < points.size(); i++) {
            if (i > 0) walked += Distance.wgs(points.get(i - 1), points.get(i));
            // The 1e-9 slack lets a junction that lies exactly on a vertex match that vertex
            // despite rounding in the summed lengths.
            if (walked >= distanceInKM - 1e-9) return points.get(i);
        }
        // A junction distance beyond the summed length falls back to the plan's end.
        return points.getLast();
    }

    /** The added points, a joined route counting as one. */
    public int getNumberOfPoints() {
        return legs.size();
    }

    /** Adds a point, joined to the plan through the first active node network that links them, else straight. */
    public void addPoint(DBPoint wgs) {
        // The first point has nothing to route from, so it always becomes a single-point straight
        // leg.
        DBPoint last = legs.isEmpty() ? null : legs.getLast().points.getLast();
        if (last != null) {
            for (AppLayerID id : NODE_NETWORKS) {
                // An inactive layer, or one without a planner, yields no path, and the next
                // network is tried.
                AppLayerPlanner planner = dataManager.isActive(id) ? dataManager.getPlanner(id) : null;
                FList<LineString> path = planner == null ? null : planner.findShortestPath(location(last), location(wgs));
                if (path == null) continue;
                FList<DBPoint> points = new FList<>();
                for (LineString lineString : path) {
                    // Vertices shared where line strings meet, and the start point itself, are
                    // dropped by `addNew`, so the leg never repeats the previous leg's end.
                    for (DBPoint point : lineString.getPoints()) addNew(points, point, last);
                }
                // Appending the requested point makes the leg end where the user asked, not at the
                // nearest network vertex, unless it is within a decimetre of the path's end.
                addNew(points, wgs, last);
                legs.add(new Leg(points, id));
                changed();
                // The return skips the straight fallback below; it is reached only when no network
                // produced a path.
                return;
            }
        }
        FList<DBPoint> points = new FList<>();
        points.add(wgs);
        legs.add(new Leg(points, null));
        changed();
    }

    /** Adds the point unless it lies within a decimetre of the one before. */
    private static void addNew(FList<DBPoint> points, DBPoint point, DBPoint start) {
        // When the list is still empty, the point is compared with the previous leg's end instead.
        if (Distance.wgs(point, points.isEmpty() ? start : points.getLast()) > 0.0001) points.add(point);
    }

    private static PointLocation location(DBPoint wgs) {
        // The longitude tolerance is divided by cos(latitude) so both tolerances span about the
        // same ground distance. At 60° latitude, cos is 0.5, giving 0.01° of longitude against
        // 0.005° of latitude.
        return new PointLocation(wgs, NETWORK_TOLERANCE_IN_DEGREES, NETWORK_TOLERANCE_IN_DEGREES / Math.cos(Math.toRadians(wgs.x)));
    }

    /** Removes the last added point (or joined route). */
    public void undo() {
        if (legs.isEmpty()) return;
        legs.removeLast();
        changed();
    }

    public void reset() {
        legs.clear();
        changed();
    }

    /** Appends the points of the route's tracks to the plan, as one step. */
    public void join(Route joined) {
        FList<DBPoint> points = new FList<>();
        for (RouteTrack track : joined.getTracks().getTracks()) {
            // Each track point contributes its WGS position, and tracks are concatenated in order
            // into one leg.
            points.addAll(track.getTrackPoints().map(RouteItem::getPositionWGS));
        }
        // A route without track points leaves the plan and listeners untouched.
        if (points.isEmpty()) return;
        // Marked as a straight leg, so a joined route never selects the layer used for the
        // junction track.
        legs.add(new Leg(points, null));
        changed();
    }

    private FList<DBPoint> getPoints() {
        FList<DBPoint> points = new FList<>();
        for (Leg leg : legs) points.addAll(leg.points);
        return points;
    }

    public boolean zoomToRoute() {
        return mapView.zoomToWGSPoints(getPoints(), false);
    }

    /** In the map view's xy; null for an empty plan. */
    public DBRect getXYBoundingBox() {
        // Plan points are projected into the map's xy before the bounding box is taken.
        ArrayList<DBPoint> xyPoints = mapView.getCoordinate().xyPoints(getPoints());
        return mapView.getCoordinate().boundingBox(xyPoints);
    }

    private void changed() {
        FList<DBPoint> points = getPoints();
        Route plan = new Route();
        // An empty plan yields a route with no track at all.
        if (!points.isEmpty()) {
            plan.getTracks().startTrack();
            for (DBPoint point : points) plan.getTracks().addTrackPoint(new RouteItem(point));
        }
        plan.setMetadataTrackInfo();
        route = plan;
        nodeNetworkTrack = null;
        // Only the first network leg picks the layer, yet the junction track is computed over the
        // whole polyline, straight legs included.
        Leg networkLeg = legs.filter(leg -> leg.layer != null).getFirst();
        AppLayerPlanner planner = networkLeg == null ? null : dataManager.getPlanner(networkLeg.layer);
        // A planner without a node finder leaves `nodeNetworkTrack` null.
        if (planner != null && planner.getNetworkNodeFinder() != null) {
            FList<LineString> lineStrings = new FList<>();
            lineStrings.add(new LineString(points, ProjectionID.WGS84, CopyMode.COPY));
            nodeNetworkTrack = planner.getNetworkNodeFinder().computeNodeNetworkTrack(planner, networkLeg.layer, lineStrings, JUNCTION_TOLERANCE_IN_KM);
        }
        // A single point has no length to follow, so the to-go distance is cleared until there are
        // two points.
        toGoDistanceManager.setPlannedRoute(points.size() > 1 ? plan : null);
        // The map is redrawn before listeners run, so they see the plan already on screen.
        draw();
        notifyListeners();
    }

    private void draw() {
        // An empty plan removes the plan path from the map instead of drawing nothing.
        if (legs.isEmpty()) {
            mapView.getPathLayer().setPlanPath(null);
            return;
        }
        // Formatting is fixed to metric and degrees regardless of the user's setting; only the
        // computed path is used from this object.
        RouteWithPath plan = new RouteWithPath(route, mapView.getMap(), mapView.getPixelDensity(), false, false,
                FormatSystemOfMeasurement.METRIC, AngleFormat.DEGREES);
        plan.getRoutePath().setColor(PLAN_LINE_COLOR);
        plan.getRoutePath().setLineWidth(RouteManager.ROUTE_LINE_WIDTH_IN_POINTS);
        plan.computeRoutePath();
        mapView.getPathLayer().setPlanPath(plan.getRoutePath());
    }

    private void notifyListeners() {
        // Iterating a copy lets a listener add or remove listeners from inside the callback
        // without disturbing the loop.
        for (Listener listener : listeners.shallowCopy()) listener.routePlannerDidChange(this);
    }
}
