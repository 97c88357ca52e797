/*
 * Holds one network line string's ids and points. nearestPosition projects a query point onto each
 * segment in a locally scaled plane and returns the closest result as a Position. The DAO compares
 * these positions across line strings, and the planner splits routes at them.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.network;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A line string of a network from one node to another, as WGS84 points that start and end at the
 * nodes.
 */
public class NetworkLineString {
    public final long id;
    public final long fromNodeID;
    public final long toNodeID;
    public final FList<DBPoint> points;

    NetworkLineString(long id, long fromNodeID, long toNodeID, FList<DBPoint> points) {
        this.id = id;
        this.fromNodeID = fromNodeID;
        this.toNodeID = toNodeID;
        this.points = points;
    }

    /** A point on a line string: on the segment from points[segment] to points[segment + 1]. */
    public static class Position {
        public final NetworkLineString lineString;
        public final int segment;
        public final DBPoint point;
        /** Squared distance to the point looked for, in degrees of latitude. */
        final double distance;

        Position(NetworkLineString lineString, int segment, DBPoint point, double distance) {
            this.lineString = lineString;
            this.segment = segment;
            this.point = point;
            this.distance = distance;
        }
    }

    /**
     * The point of the line string nearest to wgs, measured in a plane where a degree of longitude
     * counts cos(latitude) degrees of latitude.
     */
    public Position nearestPosition(DBPoint wgs) {
        // c scales longitude differences; at latitude 60, c = 0.5, so a degree of longitude counts
        // as half a degree of latitude.
        double c = Math.cos(Math.toRadians(wgs.x));
        Position best = null;
        // With fewer than two points the loop never runs, and the result is null.
        for (int i = 0; i + 1 < points.size(); i++) {
            DBPoint a = points.get(i), b = points.get(i + 1);
            // a is taken relative to the query point, d is the segment vector, and both have their
            // longitude scaled by c.
            double ax = a.x - wgs.x, ay = (a.y - wgs.y) * c, dx = b.x - a.x, dy = (b.y - a.y) * c;
            double lengthSquared = dx * dx + dy * dy;
            // Clamps the projection parameter to [0, 1]; a zero-length segment uses a. For a =
            // (-1, 1) and d = (2, 0), t = 2 / 4 = 0.5, p = (0, 1) and the squared distance is 1.
            double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
            double px = ax + t * dx, py = ay + t * dy;
            // A strict less-than means the first segment wins a tie.
            if (best == null || px * px + py * py < best.distance) {
                // The same t holds in unscaled degrees, because the scale is constant along each
                // axis.
                DBPoint point = t == 0 ? new DBPoint(a) : t == 1 ? new DBPoint(b) : new DBPoint(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y));
                best = new Position(this, i, point, px * px + py * py);
            }
        }
        return best;
    }
}
