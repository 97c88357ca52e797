/*
 * Keeps one SQLite table in tilecache.db that records a version, file size and save time for every
 * cached tile, keyed by map, level, col and row. Tiles are written one at a time with putTile or
 * removeTile and flagged in bulk with markToBeUpdated. They are read back as single versions, as
 * size totals and averages, or as the rows of a col and row window. The update flag and the
 * version comparison in cachedTiles together decide which tiles are due. The one database handle
 * is opened in the constructor and stays open until close.
 */
package nl.teltevex.topogps.cache.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;

/** SQLite index of the cached tiles: per map, level, col and row the version, file size and date. */
public class TileCache {

    /**
     * Opened once in the constructor and used by every method, so no method may run after close().
     */
    private final SQLiteDatabase database;

    public TileCache(String databaseDirectory) {
        File directory = new File(databaseDirectory);
        // Creates the folder and any missing parents so the database file can be made inside it.
        directory.mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(new File(directory, "tilecache.db"), null);
        // The composite primary key makes each tile exactly one row, which the INSERT OR REPLACE
        // in putTile relies on. to_be_updated starts at 0 unless set.
        database.execSQL("CREATE TABLE IF NOT EXISTS tiles (map INTEGER NOT NULL, level INTEGER NOT NULL,"
                + " col INTEGER NOT NULL, row INTEGER NOT NULL, version INTEGER NOT NULL, size INTEGER NOT NULL,"
                + " date INTEGER NOT NULL, to_be_updated INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (map, level, col, row))");
    }

    /**
     * The key values come in the order of the map, level, col and row placeholders that every
     * keyed statement uses.
     */
    private static Object[] key(Tile tile) {
        return new Object[]{tile.getMapID().getRawValue(), tile.getLevel(), tile.getCol(), tile.getRow()};
    }

    /**
     * rawQuery takes only string arguments, so the key is passed as text. The INTEGER affinity of
     * the columns makes SQLite compare it as a number again.
     */
    private static String[] keyStrings(Tile tile) {
        Object[] key = key(tile);
        return new String[]{key[0].toString(), key[1].toString(), key[2].toString(), key[3].toString()};
    }

    /** The cached version of the tile, or null when it is not cached. */
    public Integer cachedVersion(Tile tile) {
        try (Cursor c = database.rawQuery("SELECT version FROM tiles WHERE map = ? AND level = ? AND col = ? AND row = ?", keyStrings(tile))) {
            return c.moveToFirst() ? c.getInt(0) : null;
        }
    }

    public void putTile(Tile tile, int version, long fileSize) {
        Object[] k = key(tile);
        // Replaces any row with the same key, so saving a tile again overwrites its version, size
        // and date and clears its update flag. The date is in milliseconds since the epoch.
        database.execSQL("INSERT OR REPLACE INTO tiles (map, level, col, row, version, size, date, to_be_updated) VALUES (?, ?, ?, ?, ?, ?, ?, 0)",
                new Object[]{k[0], k[1], k[2], k[3], version, fileSize, System.currentTimeMillis()});
    }

    public void removeTile(Tile tile) {
        database.execSQL("DELETE FROM tiles WHERE map = ? AND level = ? AND col = ? AND row = ?", key(tile));
    }

    /** Marks the tiles as due for an update, in one transaction. */
    public void markToBeUpdated(Collection<Tile> tiles) {
        // All updates run in one transaction: either every row is flagged or, on an exception,
        // none is. Tiles without a row are simply not matched by the WHERE clause.
        database.beginTransaction();
        try {
            for (Tile tile : tiles) {
                database.execSQL("UPDATE tiles SET to_be_updated = 1 WHERE map = ? AND level = ? AND col = ? AND row = ?", key(tile));
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** The file sizes in bytes of all cached tiles. */
    public long currentCacheSize() {
        return longValue("SELECT SUM(size) FROM tiles", new String[0]);
    }

    public long fileSizeSum(MapID mapID) {
        return longValue("SELECT SUM(size) FROM tiles WHERE map = ?", new String[]{String.valueOf(mapID.getRawValue())});
    }

    /** The mean file size in bytes of the map's cached tiles, 0 without any. */
    public double fileSizeAverage(MapID mapID) {
        try (Cursor c = database.rawQuery("SELECT AVG(size) FROM tiles WHERE map = ?", new String[]{String.valueOf(mapID.getRawValue())})) {
            // AVG gives a NULL value when the map has no tiles, which is why isNull is checked
            // before reading.
            return c.moveToFirst() && !c.isNull(0) ? c.getDouble(0) : 0;
        }
    }

    private long longValue(String sql, String[] arguments) {
        try (Cursor c = database.rawQuery(sql, arguments)) {
            // A query that yields no row gives 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /**
     * The map's cached tiles at the level within the col and row ranges (inclusive), each as
     * {col, row, 1 when due for an update (marked, or older than mostRecentVersion) else 0, date}.
     */
    public ArrayList<long[]> cachedTiles(MapID mapID, int level, int fromCol, int toCol, int fromRow, int toRow, int mostRecentVersion) {
        ArrayList<long[]> tiles = new ArrayList<>();
        // SQLite evaluates the OR to 0 or 1, and that becomes the third array value. BETWEEN
        // includes both ends, so fromCol 3 and toCol 5 return cols 3, 4 and 5.
        try (Cursor c = database.rawQuery("SELECT col, row, to_be_updated OR version < ?, date FROM tiles WHERE map = ? AND level = ?"
                + " AND col BETWEEN ? AND ? AND row BETWEEN ? AND ?", new String[]{String.valueOf(mostRecentVersion),
                String.valueOf(mapID.getRawValue()), String.valueOf(level), String.valueOf(fromCol), String.valueOf(toCol),
                String.valueOf(fromRow), String.valueOf(toRow)})) {
            while (c.moveToNext()) {
                tiles.add(new long[]{c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3)});
            }
        }
        return tiles;
    }

    public void close() {
        database.close();
    }
}
