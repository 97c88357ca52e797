/*
 * Reads junction nodes from the node table of an SQLite network database. The DAO gets its open
 * database from code in its own package and never opens or closes it. findJunctionsInBounds runs
 * one bounding-box query and turns each row into a NetworkNode with its number and WGS84 point.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.network;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.tools.functional.FList;

/** The nodes of a network database. */
public class NetworkNodeDAO {
    private final SQLiteDatabase db;

    NetworkNodeDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /** The numbered junctions within the bounds. */
    public FList<NetworkNode> findJunctionsInBounds(WGSBounds bounds) {
        FList<NetworkNode> result = new FList<>();
        // Nodes with a null number are left out. Both BETWEEN ranges include their ends: latitude
        // runs south to north and longitude west to east. Try-with-resources closes the cursor
        // even when reading a row throws.
        try (Cursor c = db.rawQuery("SELECT number, lat, lon FROM node WHERE number IS NOT NULL AND lat BETWEEN ? AND ? AND lon BETWEEN ? AND ?",
                new String[]{String.valueOf(bounds.south_lat), String.valueOf(bounds.north_lat), String.valueOf(bounds.west_lon), String.valueOf(bounds.east_lon)})) {
            while (c.moveToNext()) {
                // Column 0 is the number, column 1 latitude and column 2 longitude, in the order
                // of the SELECT list.
                result.add(new NetworkNode(c.getString(0), new DBPoint(c.getDouble(1), c.getDouble(2))));
            }
        }
        return result;
    }
}
