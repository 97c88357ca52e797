/*
 * Reads line strings whose stored bounding box overlaps a query box, and parses the text of their
 * points back into DBPoints. findNearestLineString builds a tolerance box around a point, asks
 * each candidate for its nearest position, and keeps the closest one inside the tolerances.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.network;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.tools.functional.FList;

/** The line strings of a network database. */
public class NetworkLineStringDAO {
    private final SQLiteDatabase db;

    NetworkLineStringDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /** The line strings whose bounding box meets the bounds. */
    public FList<NetworkLineString> findLineStringsInBounds(WGSBounds bounds) {
        FList<NetworkLineString> result = new FList<>();
        // The stored box overlaps the query box when max ≥ the lower bound and min ≤ the upper
        // bound on both axes. The text arguments are compared numerically because the columns have
        // REAL affinity. A box with west_lon above east_lon matches no row.
        try (Cursor c = db.rawQuery("SELECT id, from_node, to_node, points FROM line_string WHERE max_lat >= ? AND min_lat <= ? AND max_lon >= ? AND min_lon <= ?",
                new String[]{String.valueOf(bounds.south_lat), String.valueOf(bounds.north_lat), String.valueOf(bounds.west_lon), String.valueOf(bounds.east_lon)})) {
            while (c.moveToNext()) {
                // The text holds alternating latitude and longitude values separated by single
                // spaces, as create writes it.
                String[] numbers = c.getString(3).split(" ");
                FList<DBPoint> points = new FList<>(numbers.length / 2);
                // A trailing odd number is dropped.
                for (int i = 0; i + 1 < numbers.length; i += 2) {
                    points.add(new DBPoint(Double.parseDouble(numbers[i]), Double.parseDouble(numbers[i + 1])));
                }
                result.add(new NetworkLineString(c.getLong(0), c.getLong(1), c.getLong(2), points));
            }
        }
        return result;
    }

    /**
     * The position on the line string nearest to wgs, or null when no line string comes within
     * latitudeTolerance and longitudeTolerance (degrees) of it.
     */
    public NetworkLineString.Position findNearestLineString(DBPoint wgs, double latitudeTolerance, double longitudeTolerance) {
        NetworkLineString.Position best = null;
        // Adds the tolerances on each side; for example (52, 5) with 0.01 gives latitudes 51.99 to
        // 52.01 and longitudes 4.99 to 5.01.
        WGSBounds box = new WGSBounds(wgs.x - latitudeTolerance, wgs.y - longitudeTolerance, wgs.x + latitudeTolerance, wgs.y + longitudeTolerance);
        for (NetworkLineString lineString : findLineStringsInBounds(box)) {
            // Line strings written by create always hold at least their two node points, so a
            // position exists.
            NetworkLineString.Position position = lineString.nearestPosition(wgs);
            // An overlapping box does not mean the line passes close, so the nearest point itself
            // must lie within both tolerances. Among the candidates, the smallest scaled distance
            // wins.
            if (Math.abs(position.point.x - wgs.x) <= latitudeTolerance && Math.abs(position.point.y - wgs.y) <= longitudeTolerance
                    && (best == null || position.distance < best.distance)) {
                best = position;
            }
        }
        return best;
    }
}
