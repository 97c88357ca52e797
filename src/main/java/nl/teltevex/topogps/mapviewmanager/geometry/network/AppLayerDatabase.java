/*
 * Wraps one read-only SQLite network file, whose two DAOs share a single connection. The static
 * create writes such a file from downloaded JSON, and versionOf reads its user version without
 * keeping it open. A file must be created before an instance opens it. After close, neither DAO
 * can query.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.network;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * The network of one app layer in its own SQLite file: the nodes (numbered junctions and plain
 * crossings) and the line strings between them, in WGS84. The file's user version is the version of
 * its data.
 */
public class AppLayerDatabase {
    private final SQLiteDatabase db;
    private final NetworkLineStringDAO networkLineStringDAO;
    private final NetworkNodeDAO networkNodeDAO;

    /**
     * Opening fails with an SQLiteException when the file cannot be opened.
     */
    public AppLayerDatabase(File file) {
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        networkLineStringDAO = new NetworkLineStringDAO(db);
        networkNodeDAO = new NetworkNodeDAO(db);
    }

    public NetworkLineStringDAO getNetworkLineStringDAO() {
        return networkLineStringDAO;
    }

    public NetworkNodeDAO getNetworkNodeDAO() {
        return networkNodeDAO;
    }

    /**
     * Closes the connection that both DAOs use.
     */
    public void close() {
        db.close();
    }

    /** The data version of the database file; 0 when there is none. */
    public static int versionOf(File file) {
        // A missing file reports 0 without any attempt to open it.
        if (!file.exists()) return 0;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return db.getVersion();
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Writes a new database file from downloaded data: {"version": n, "nodes": [[id, number or
     * null, lat, lon], ...], "lineStrings": [[fromID, toID, [lat, lon, ...]], ...]}, where a line
     * string's own list holds the points between its two nodes.
     */
    public static void create(File file, JSONObject data) throws JSONException {
        // Removes any old file first, so that the tables are always created fresh.
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Everything runs in one transaction. If any step throws, endTransaction runs without
        // success, so the tables and rows are dropped, and the exception propagates after the
        // database is closed.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE node (id INTEGER PRIMARY KEY, number TEXT, lat REAL, lon REAL)");
            db.execSQL("CREATE TABLE line_string (id INTEGER PRIMARY KEY, from_node INTEGER, to_node INTEGER, min_lat REAL, max_lat REAL, min_lon REAL, max_lon REAL, points TEXT)");
            // Maps node id to point, so that each line string's ends can be looked up.
            HashMap<Long, DBPoint> nodes = new HashMap<>();
            JSONArray nodeRows = data.getJSONArray("nodes");
            for (int i = 0; i < nodeRows.length(); i++) {
                JSONArray n = nodeRows.getJSONArray(i);
                // x holds the latitude and y the longitude.
                DBPoint wgs = new DBPoint(n.getDouble(2), n.getDouble(3));
                nodes.put(n.getLong(0), wgs);
                // A JSON null number is stored as SQL NULL.
                db.execSQL("INSERT INTO node VALUES (?, ?, ?, ?)", new Object[]{n.getLong(0), n.isNull(1) ? null : n.getString(1), wgs.x, wgs.y});
            }
            JSONArray lineStrings = data.getJSONArray("lineStrings");
            for (int i = 0; i < lineStrings.length(); i++) {
                JSONArray l = lineStrings.getJSONArray(i);
                DBPoint from = nodes.get(l.getLong(0)), to = nodes.get(l.getLong(1));
                // A line string that refers to an unknown node aborts the whole creation.
                if (from == null || to == null) throw new JSONException("line string " + i + " ends at an unknown node");
                JSONArray via = l.getJSONArray(2);
                // Builds space-separated lat lon pairs from the from node, through the via points,
                // to the to node. From (52, 5) via [52.1, 5.1] to (52.2, 5.2) gives "52.0 5.0 52.1
                // 5.1 52.2 5.2".
                StringBuilder points = new StringBuilder(from.x + " " + from.y);
                // The bounding box starts from the two end nodes and widens with each via point;
                // this is the extent that findLineStringsInBounds queries.
                double minLat = Math.min(from.x, to.x), maxLat = Math.max(from.x, to.x), minLon = Math.min(from.y, to.y), maxLon = Math.max(from.y, to.y);
                // A trailing odd value in via is ignored.
                for (int j = 0; j + 1 < via.length(); j += 2) {
                    double lat = via.getDouble(j), lon = via.getDouble(j + 1);
                    points.append(' ').append(lat).append(' ').append(lon);
                    minLat = Math.min(minLat, lat);
                    maxLat = Math.max(maxLat, lat);
                    minLon = Math.min(minLon, lon);
                    maxLon = Math.max(maxLon, lon);
                }
                points.append(' ').append(to.x).append(' ').append(to.y);
                // The id is left out, so SQLite assigns ids 1, 2, 3… in insertion order.
                db.execSQL("INSERT INTO line_string (from_node, to_node, min_lat, max_lat, min_lon, max_lon, points) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{l.getLong(0), l.getLong(1), minLat, maxLat, minLon, maxLon, points.toString()});
            }
            // versionOf reads this value back. A missing "version" throws here and rolls
            // everything back.
            db.setVersion(data.getInt("version"));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
