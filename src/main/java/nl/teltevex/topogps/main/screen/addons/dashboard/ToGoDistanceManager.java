package nl.teltevex.topogps.main.screen.addons.dashboard;

import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Follows the own position along the routes on the map: the route passing nearest to the position
 * (within MAXIMAL_DISTANCE_TO_ROUTE_IN_KM) is the current route, and the distance to go runs from
 * the nearest point on it to its end, along the tracks.
 */
public class ToGoDistanceManager {
    static final double MAXIMAL_DISTANCE_TO_ROUTE_IN_KM = 0.25;
    private static final double KM_PER_DEGREE = Distance.EARTH_RADIUS_IN_KM * Math.PI / 180.0;

    private FList<Route> routes = new FList<>();
    private Route plannedRoute = null;
    private Route currentRoute = null;
    private double toGoDistanceInKM = Double.NaN;

    /** The routes shown on the map; the current route is found again on the next fix. */
    public void setRoutes(FList<Route> routes) {
        this.routes = new FList<>(routes);
        if (currentRoute != null && currentRoute != plannedRoute && !this.routes.contains(currentRoute)) reset();
    }

    /** The route of the route planner, or null. */
    public void setPlannedRoute(Route plannedRoute) {
        if (currentRoute == this.plannedRoute) reset();
        this.plannedRoute = plannedRoute;
    }

    public boolean currentRouteIsPlanned() {
        return currentRoute != null && currentRoute == plannedRoute;
    }

    /** LID of the current loaded route; null when no route is followed or it is the planned one. */
    public Integer getCurrentRouteLID() {
        if (currentRoute == null || currentRouteIsPlanned()) return null;
        return currentRoute.getLID();
    }

    /** NaN when no route is followed. */
    public double getToGoDistanceInKM() {
        return toGoDistanceInKM;
    }

    private void reset() {
        currentRoute = null;
        toGoDistanceInKM = Double.NaN;
    }

    public void onLocationChanged(ExtendedLocation location) {
        DBPoint position = location.getPositionWGS();
        FList<Route> candidates = new FList<>(routes);
        candidates.addIfNotNull(plannedRoute);
        double bestDistance = MAXIMAL_DISTANCE_TO_ROUTE_IN_KM;
        reset();
        for (Route route : candidates) {
            double[] result = distanceAndToGo(route, position);
            if (result != null && result[0] <= bestDistance) {
                bestDistance = result[0];
                currentRoute = route;
                toGoDistanceInKM = result[1];
            }
        }
    }

    /**
     * {distance from the position to the route, length from its nearest point to the route's end}
     * in km; the nearest point is found on a flat projection around the position. Null for a
     * route without segments.
     */
    static double[] distanceAndToGo(Route route, DBPoint positionWGS) {
        double cosLat = Math.cos(Math.toRadians(positionWGS.x));
        DBPoint p = new DBPoint(0, 0);
        double best = Double.MAX_VALUE;
        double lengthBeforeBest = 0;
        double walked = 0;
        for (RouteTrack track : route.getTracks().getTracks()) {
            DBPoint previousWGS = null;
            DBPoint previous = null;
            for (RouteItem item : track.getTrackPoints()) {
                DBPoint wgs = item.getPositionWGS();
                DBPoint q = new DBPoint((wgs.y - positionWGS.y) * cosLat * KM_PER_DEGREE, (wgs.x - positionWGS.x) * KM_PER_DEGREE);
                if (previous != null) {
                    double segmentInKM = Distance.wgs(previousWGS, wgs);
                    double squared = Distance.euclideanSquared(p, new FPair<>(previous, q));
                    if (squared < best) {
                        best = squared;
                        double flatSquared = Distance.euclideanSquared(previous, q);
                        double t = flatSquared == 0 ? 0 : ((p.x - previous.x) * (q.x - previous.x) + (p.y - previous.y) * (q.y - previous.y)) / flatSquared;
                        lengthBeforeBest = walked + Math.max(0, Math.min(1, t)) * segmentInKM;
                    }
                    walked += segmentInKM;
                }
                previousWGS = wgs;
                previous = q;
            }
        }
        if (best == Double.MAX_VALUE) return null;
        return new double[]{Math.sqrt(best), walked - lengthBeforeBest};
    }
}
