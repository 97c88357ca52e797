/*
 * Distance measures between DBPoint pairs. wgs reads x as latitude and y as longitude in degrees
 * and returns kilometres. The euclidean methods work in whatever units the points carry, and the
 * squared forms leave out the square root where only comparisons are needed.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.FPair;

public class Distance {

    public static final double EARTH_RADIUS_IN_KM = 6371.0088;

    /**
     * Great-circle (haversine) distance in kilometres between two (lat, lon) points.
     */
    public static double wgs(DBPoint p1, DBPoint p2) {
        double lat1 = Math.toRadians(p1.x);
        double lat2 = Math.toRadians(p2.x);
        double sinDLat = Math.sin((lat2 - lat1) / 2);
        double sinDLon = Math.sin(Math.toRadians(p2.y - p1.y) / 2);
        double a = sinDLat * sinDLat + Math.cos(lat1) * Math.cos(lat2) * sinDLon * sinDLon;
        // The min stops sqrt(a) from rounding just above 1, which would make asin return NaN. For
        // example, two points on the equator 1° of longitude apart give sqrt(a) = sin(0.5°), so
        // the result is about 111.2 km.
        return 2 * EARTH_RADIUS_IN_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    public static double euclidean(DBPoint p1, DBPoint p2) {
        return Math.sqrt(euclideanSquared(p1, p2));
    }

    public static double euclideanSquared(DBPoint p1, DBPoint p2) {
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        return dx * dx + dy * dy;
    }

    /**
     * Squared distance from the point to the nearest point of the segment.
     */
    public static double euclideanSquared(DBPoint p, FPair<DBPoint, DBPoint> segment) {
        DBPoint a = segment.first;
        DBPoint b = segment.second;
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        // t is where p projects onto the line through a and b, as a fraction of the segment. A
        // zero-length segment takes t = 0, which skips the division by zero and makes a the
        // nearest point.
        double t = lengthSquared == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared;
        // For example, a=(0,0), b=(4,0) and p=(6,3) give t = 24/16 = 1.5. That is clamped to 1, so
        // the nearest point is (4,0) and the result is 13.
        t = Math.max(0, Math.min(1, t));
        return euclideanSquared(p, new DBPoint(a.x + t * dx, a.y + t * dy));
    }
}
