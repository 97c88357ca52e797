/*
 * Builds a one-leg route from a start waypoint along a bearing over a distance. The three setters
 * only store values, and `plan()` reads them at call time, so they may be set in any order and
 * `plan()` called again after a change. `plan()` checks the inputs, finds the end point with
 * `destination()`, and formats the length and direction once. It then puts both texts into the
 * route title and the end waypoint's title, and adds the two positions as a single straight track
 * and as two route waypoints built by `routeWaypoint()`.
 */
package nl.teltevex.topogps.routeplanner;

import android.content.res.Resources;

import be.rdzl.topo.gps.R;

import java.util.Date;
import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.AngleFormatter;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * Plans the straight route that leaves a start point along a bearing (degrees from true north)
 * over a distance: the great circle from the start to the end point, with both as route waypoints.
 */
public class CompassDirectionPlanner {

    private final Resources resources;
    private final SystemOfMeasurementFormatter formatter;
    private final AngleFormat angleFormat;
    /**
     * Bearing 0 (north) is the default; the distance default of 0 makes `plan()` return null until
     * `setDistance` is given a positive value.
     */
    private double degrees = 0;
    private double distanceInKM = 0;
    private Waypoint startWaypoint = null;

    public CompassDirectionPlanner(Resources resources, FormatSystemOfMeasurement systemOfMeasurement, AngleFormat angleFormat) {
        this.resources = resources;
        this.formatter = Formatter.createSystemOfMeasureFormatter(systemOfMeasurement);
        this.angleFormat = angleFormat;
    }

    public void setDegrees(double trueBearingInDegrees) {
        this.degrees = trueBearingInDegrees;
    }

    public void setDistance(double distanceInKM) {
        this.distanceInKM = distanceInKM;
    }

    public void setStartWaypoint(Waypoint startWaypoint) {
        this.startWaypoint = startWaypoint;
    }

    /** Null without a valid start position or a positive distance. */
    public Route plan() {
        // `!(distanceInKM > 0)` also rejects NaN, because any comparison with NaN is false; a NaN
        // bearing is caught separately.
        if (startWaypoint == null || !WGSPoint.isValid(startWaypoint.getPositionWGS()) || !(distanceInKM > 0) || Double.isNaN(degrees)) {
            return null;
        }
        DBPoint start = startWaypoint.getPositionWGS();
        DBPoint end = destination(start, degrees, distanceInKM);
        // The length is shown in the user's main unit, rounded to two decimals, and reused in the
        // title and the end waypoint's name.
        String distance = DoubleTools.roundToString(formatter.lengthInMainUnit(distanceInKM), 2, Locale.getDefault()) + " " + formatter.getMainLengthUnit();
        // `AngleFormatter` takes a float, so the bearing is narrowed here only for display; the
        // geometry above uses the full double.
        String direction = AngleFormatter.format((float) degrees, angleFormat).getDescription();
        // One timestamp is shared so the route and both waypoints get identical creation and
        // update dates.
        Date now = new Date();

        Route route = new Route();
        route.setTitle(resources.getString(R.string.compassDirection_routeTitle, distance, direction));
        route.setCreationDate(now);
        route.setUpdatedDate(now);
        // A single track holding just the start and end gives a straight segment between them.
        route.getTracks().startTrack();
        route.getTracks().addTrackPoint(new RouteItem(start));
        route.getTracks().addTrackPoint(new RouteItem(end));
        route.addWaypoint(routeWaypoint(start, startWaypoint.getTitle(), now));
        route.addWaypoint(routeWaypoint(end, distance + " " + direction, now));
        // Called last, once the track and waypoints are in place.
        route.setMetadataTrackInfo();
        return route;
    }

    /**
     * Builds a waypoint marked as a route point, titled and dated with the given values.
     */
    private static Waypoint routeWaypoint(DBPoint position, String title, Date date) {
        Waypoint waypoint = new Waypoint(position);
        waypoint.waypointType = WaypointType.ROUTE;
        waypoint.setTitle(title);
        waypoint.setCreationDate(date);
        waypoint.setUpdatedDate(date);
        return waypoint;
    }

    /** The point at the given distance along the great circle that leaves start at the bearing. */
    private static DBPoint destination(DBPoint start, double bearingInDegrees, double distanceInKM) {
        // x is read as latitude and y as longitude, both in degrees, matching the `DBPoint` built
        // on return.
        double lat1 = Math.toRadians(start.x);
        double lon1 = Math.toRadians(start.y);
        double bearing = Math.toRadians(bearingInDegrees);
        // Angular distance in radians is arc length over the earth radius; for example, about 6371
        // km gives roughly 1 rad if the constant is near that value.
        double angularDistance = distanceInKM / Distance.EARTH_RADIUS_IN_KM;
        // Spherical destination latitude: the start latitude turned by the angular distance in the
        // direction of the bearing.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angularDistance)
                + Math.cos(lat1) * Math.sin(angularDistance) * Math.cos(bearing));
        // `atan2` keeps the longitude change in the right quadrant for every bearing, including
        // westward ones.
        double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(angularDistance) * Math.cos(lat1),
                Math.cos(angularDistance) - Math.sin(lat1) * Math.sin(lat2));
        // Wraps longitude into [-180, 180). For 190°: (190+540) % 360 = 10, and 10 − 180 = −170.
        // Adding 540 keeps the operand positive, because `lon2` is never below −360°, so Java's
        // sign-following `%` cannot return a negative value.
        double lon = (Math.toDegrees(lon2) + 540) % 360 - 180;
        return new DBPoint(Math.toDegrees(lat2), lon);
    }
}
