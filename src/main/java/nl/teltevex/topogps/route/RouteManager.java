/*
 * Keeps the routes shown on one map view in step with that view's path layer, the waypoint manager
 * and the to-go distance manager. Adding a route wraps it in a RouteWithPath, puts the path in the
 * layer and hands its waypoints over. It also tells the distance manager the new route list, and
 * computing the path redraws the layer once done. Removal undoes each of these steps. Path
 * computation runs inline or on one lazily created daemon thread, with the redraw posted back to
 * the main looper. setMapView and setSystemOfMeasurement rebuild or recompute every path.
 */
package nl.teltevex.topogps.route;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.main.screen.addons.dashboard.ToGoDistanceManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointManager;

/**
 * The routes shown on the map: each as a RouteWithPath whose path lies in the map view's path
 * layer, its waypoints through the WaypointManager. Paths are computed on a background thread
 * unless that is switched off.
 */
public class RouteManager {
    /**
     * An alpha of 180 out of 255 leaves the map slightly visible under the line.
     */
    public static final int ROUTE_LINE_COLOR = Color.argb(180, 220, 0, 120);
    public static final double ROUTE_LINE_WIDTH_IN_POINTS = 5;

    /**
     * Kept in the order routes were added; getRoutes and getRouteLIDs return them in that order.
     */
    private final FList<RouteWithPath> routesWithPath = new FList<>();
    private final WaypointManager waypointManager;
    private final ToGoDistanceManager toGoDistanceManager;
    /**
     * Invalidation after a background computation must run on the main thread, so it is posted
     * here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first asynchronous computation only.
     */
    private ExecutorService executor;
    private MapView mapView;
    private boolean computePathsAsynchronously = true;
    private FormatSystemOfMeasurement systemOfMeasurement = FormatSystemOfMeasurement.METRIC;

    public RouteManager(MapView mapView, WaypointManager waypointManager, ToGoDistanceManager toGoDistanceManager) {
        this.mapView = mapView;
        this.waypointManager = waypointManager;
        this.toGoDistanceManager = toGoDistanceManager;
    }

    /** Draws the routes again on another map view (after a change of map). */
    public void setMapView(MapView mapView) {
        // The routes are captured before the list is cleared, and the old paths are removed from
        // the old view's layer. Waypoints are not removed or re-added, as showRoute does not touch
        // them.
        FList<Route> routes = getRoutes();
        for (RouteWithPath routeWithPath : routesWithPath) {
            this.mapView.getPathLayer().removePath(routeWithPath.getRoutePath());
        }
        routesWithPath.clear();
        this.mapView = mapView;
        for (Route route : routes) {
            showRoute(route);
        }
    }

    public void setComputePathsAsynchronously(boolean computePathsAsynchronously) {
        this.computePathsAsynchronously = computePathsAsynchronously;
    }

    /** The distance markers count this system's main length unit. */
    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        this.systemOfMeasurement = systemOfMeasurement;
        // Each path is recomputed so its distance markers use the new unit.
        for (RouteWithPath routeWithPath : routesWithPath) {
            routeWithPath.setSystemOfMeasurement(systemOfMeasurement);
            compute(routeWithPath);
        }
    }

    public void addRoute(Route route) {
        addRoute(route, true);
    }

    /** A route with the LID of a route on the map replaces it. */
    public void addRoute(Route route, boolean animated) {
        // Routes without a LID never replace anything, so adding the same such route twice shows
        // it twice.
        if (route.getLID() != FolderItem.NO_LID) {
            for (RouteWithPath routeWithPath : routesWithPath.filter(r -> r.getRoute().getLID() == route.getLID())) {
                removeRouteWithPath(routeWithPath);
            }
        }
        showRoute(route);
        // The waypoint manager gets the waypoints even for a replacement; removeRouteWithPath took
        // out the old route's waypoints just before.
        waypointManager.addWaypoints(route.getWaypoints(), animated);
        // The distance manager is told the full route list after every add or remove.
        toGoDistanceManager.setRoutes(getRoutes());
    }

    public void removeAllRoutes() {
        // Iterates over a copy because removeRouteWithPath removes from routesWithPath.
        for (RouteWithPath routeWithPath : routesWithPath.shallowCopy()) {
            removeRouteWithPath(routeWithPath);
        }
        toGoDistanceManager.setRoutes(getRoutes());
    }

    /** Removes the route with this LID from the map; false when it is not on the map. */
    public boolean removeRouteWithLID(int routeLID) {
        FList<RouteWithPath> found = routesWithPath.filter(r -> r.getRoute().getLID() == routeLID);
        for (RouteWithPath routeWithPath : found) {
            removeRouteWithPath(routeWithPath);
        }
        toGoDistanceManager.setRoutes(getRoutes());
        // True when at least one route with this LID was on the map; every such route is removed.
        return !found.isEmpty();
    }

    /** A copy: changing it leaves the routes on the map alone. */
    public FList<Route> getRoutes() {
        return routesWithPath.map(RouteWithPath::getRoute);
    }

    public FList<Integer> getRouteLIDs() {
        return routesWithPath.map(r -> r.getRoute().getLID());
    }

    public boolean zoomToRouteWithLID(int routeLID) {
        FList<Integer> routeLIDs = new FList<>();
        routeLIDs.add(routeLID);
        return zoomToRoutesWithLIDs(routeLIDs);
    }

    /** Frames the routes with these LIDs; false when none of them has a point on the map. */
    public boolean zoomToRoutesWithLIDs(FList<Integer> routeLIDs) {
        ArrayList<DBPoint> wgsPoints = new ArrayList<>();
        for (RouteWithPath routeWithPath : routesWithPath) {
            // LIDs not on the map are simply ignored.
            if (routeLIDs.contains(routeWithPath.getRoute().getLID())) {
                addWGSPoints(routeWithPath.getRoute(), wgsPoints);
            }
        }
        // If none of the named routes are on the map, or they have no points, the list is empty,
        // and the result depends on zoomToWGSPoints.
        return mapView.zoomToWGSPoints(wgsPoints, false);
    }

    /** Frames all routes on the map together with the given xy box (may be null). */
    public boolean zoomToLoadedRoutes(DBRect xyBoundingBox) {
        ArrayList<DBPoint> wgsPoints = new ArrayList<>();
        for (RouteWithPath routeWithPath : routesWithPath) {
            addWGSPoints(routeWithPath.getRoute(), wgsPoints);
        }
        // Converted to xy first so the box corners, already in xy, can join the same point list.
        ArrayList<DBPoint> xyPoints = mapView.getCoordinate().xyPoints(wgsPoints);
        // A null box or one marked NaN adds nothing, so only the routes are framed.
        if (xyBoundingBox != null && !xyBoundingBox.isNan()) {
            xyPoints.add(xyBoundingBox.getTopLeft());
            xyPoints.add(xyBoundingBox.getBottomRight());
        }
        return mapView.zoomToXYPoints(xyPoints, false, 0.0);
    }

    private void addWGSPoints(Route route, ArrayList<DBPoint> wgsPoints) {
        for (RouteTrack track : route.getTracks().getTracks()) {
            wgsPoints.addAll(track.getTrackPoints().map(RouteItem::getPositionWGS));
        }
        // Waypoints without a position are dropped by compactMap.
        wgsPoints.addAll(route.getWaypoints().compactMap(w -> w.getPositionWGS()));
    }

    private void showRoute(Route route) {
        RouteWithPath routeWithPath = new RouteWithPath(route, mapView.getMap(), mapView.getPixelDensity(), true, true, systemOfMeasurement, AngleFormat.DEGREES);
        routeWithPath.getRoutePath().setColor(ROUTE_LINE_COLOR);
        routeWithPath.getRoutePath().setLineWidth(ROUTE_LINE_WIDTH_IN_POINTS);
        routesWithPath.add(routeWithPath);
        // The path is in the layer before it is computed; the invalidate in compute makes it
        // appear.
        mapView.getPathLayer().addRoutePath(routeWithPath.getRoutePath());
        compute(routeWithPath);
    }

    private void removeRouteWithPath(RouteWithPath routeWithPath) {
        // Removes from the list, the layer and the waypoint manager, but does not update the
        // distance manager; callers do that once afterwards.
        routesWithPath.remove(routeWithPath);
        mapView.getPathLayer().removePath(routeWithPath.getRoutePath());
        for (Waypoint waypoint : routeWithPath.getRoute().getWaypoints()) {
            waypointManager.removeWaypoint(waypoint, false);
        }
    }

    /** The path layer draws the path once it is computed. */
    private void compute(RouteWithPath routeWithPath) {
        // With asynchronous computing switched off, the path is computed and drawn before this
        // returns.
        if (!computePathsAsynchronously) {
            routeWithPath.computeRoutePath();
            mapView.getPathLayer().invalidate();
            return;
        }
        if (executor == null) {
            // A single thread computes queued paths one after another in submission order. Being a
            // daemon, it does not keep the process alive.
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "route-paths");
                thread.setDaemon(true);
                return thread;
            });
        }
        // Captured so the redraw reaches the view current when the job was queued, even if
        // setMapView runs before it finishes.
        MapView target = mapView;
        executor.execute(() -> {
            routeWithPath.computeRoutePath();
            mainHandler.post(() -> target.getPathLayer().invalidate());
        });
    }
}
