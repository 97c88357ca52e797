package nl.teltevex.topogps.cache.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Collection;

import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;

/** SQLite index of the cached tiles: per map, level, col and row the version, file size and date. */
public class TileCache {

    private final SQLiteDatabase database;

    public TileCache(String databaseDirectory) {
        File directory = new File(databaseDirectory);
        directory.mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(new File(directory, "tilecache.db"), null);
        database.execSQL("CREATE TABLE IF NOT EXISTS tiles (map INTEGER NOT NULL, level INTEGER NOT NULL,"
                + " col INTEGER NOT NULL, row INTEGER NOT NULL, version INTEGER NOT NULL, size INTEGER NOT NULL,"
                + " date INTEGER NOT NULL, to_be_updated INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (map, level, col, row))");
    }

    private static Object[] key(Tile tile) {
        return new Object[]{tile.getMapID().getRawValue(), tile.getLevel(), tile.getCol(), tile.getRow()};
    }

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
        database.execSQL("INSERT OR REPLACE INTO tiles (map, level, col, row, version, size, date, to_be_updated) VALUES (?, ?, ?, ?, ?, ?, ?, 0)",
                new Object[]{k[0], k[1], k[2], k[3], version, fileSize, System.currentTimeMillis()});
    }

    public void removeTile(Tile tile) {
        database.execSQL("DELETE FROM tiles WHERE map = ? AND level = ? AND col = ? AND row = ?", key(tile));
    }

    /** Marks the tiles as due for an update, in one transaction. */
    public void markToBeUpdated(Collection<Tile> tiles) {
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

    public void close() {
        database.close();
    }
}
