/*
 * Pairs a route with a RoutePath for one map and feeds that path. The constructor sets the arrows
 * flag, and through setSystemOfMeasurement the marker unit. computeRoutePath turns each track into
 * a list of WGS positions and hands them all to RoutePath.compute().
 */
package nl.teltevex.topogps.route;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A route together with its path on one map. The path is empty until computeRoutePath() runs.
 */
public class RouteWithPath {
    private final Route route;
    private final RoutePath routePath;
    private final boolean showDistanceMarkers;

    public RouteWithPath(Route route, BaseMap map, float pixelDensity, boolean showDirectionArrows, boolean showDistanceMarkers,
                         FormatSystemOfMeasurement systemOfMeasurement, AngleFormat angleFormat) {
        this.route = route;
        this.routePath = new RoutePath(map, pixelDensity);
        this.routePath.setShowDirectionArrows(showDirectionArrows);
        this.showDistanceMarkers = showDistanceMarkers;
        // Must come after showDistanceMarkers is assigned, because it reads that flag.
        setSystemOfMeasurement(systemOfMeasurement);
    }

    public Route getRoute() {
        return route;
    }

    public RoutePath getRoutePath() {
        return routePath;
    }

    /** Distance markers count the main length unit (km, mile or nautical mile); takes effect on the next compute. */
    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        // With markers off the unit is NaN, which makes compute() add none; otherwise
        // lengthInKM(1) supplies the kilometres of one main unit.
        routePath.setDistanceMarkerUnitInKM(showDistanceMarkers ? Formatter.createSystemOfMeasureFormatter(systemOfMeasurement).lengthInKM(1) : Double.NaN);
    }

    /** Each track of the route becomes one line of the path. */
    public void computeRoutePath() {
        FList<FList<DBPoint>> lines = new FList<>();
        for (RouteTrack track : route.getTracks().getTracks()) {
            // Each track point is reduced to its WGS position, keeping the track order.
            lines.add(track.getTrackPoints().map(RouteItem::getPositionWGS));
        }
        routePath.compute(lines);
    }
}
