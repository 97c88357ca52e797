/*
 * Maps each tile of one map to a file whose path the map builds from col, row, level and version,
 * while TileCache records which version of each tile is stored. load reads the file of the
 * recorded version and queues outdated tiles in memory. save writes through a temporary file,
 * deletes the file of any other version and updates the index. The queue reaches the index only in
 * flushToBeUpdatedTiles, which cachedTiles and close call first. Every public method locks the
 * instance, so the queue and the index change together.
 */
package nl.teltevex.topogps.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;

import nl.teltevex.topogps.cache.database.TileCache;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;

/**
 * The tile cache of one map: tile files under the cache directory, indexed in TileCache. Tiles
 * read in an older version than the map's most recent one are queued to be updated; the queue is
 * written to the index by flushToBeUpdatedTiles. Safe to use from several threads.
 */
public class Cache {

    private final BaseMap map;
    private final File mapDirectory;
    private final TileCache tileCache;
    /**
     * Tiles are kept in memory until a flush, so load never writes to the index.
     */
    private final HashSet<Tile> toBeUpdatedTiles = new HashSet<>();

    public Cache(BaseMap map, CacheDirectories cacheDirectories) {
        this.map = map;
        this.mapDirectory = new File(cacheDirectories.getBaseCacheDirectory(), map.getTileFolder());
        this.tileCache = new TileCache(cacheDirectories.getDatabaseDirectory());
    }

    /**
     * The path is the map's tile folder plus the directory and file name the map gives for the
     * tile's col, row, level and version.
     */
    private File file(Tile tile, int version) {
        File directory = new File(mapDirectory, map.localTileFileDirectory(tile.getCol(), tile.getRow(), tile.getLevel(), version));
        return new File(directory, map.localTileFileName(tile.getCol(), tile.getRow(), tile.getLevel(), version));
    }

    /** The cached tile's bytes, or null when it is not cached (or its file has gone). */
    public synchronized byte[] load(Tile tile) {
        Integer version = tileCache.cachedVersion(tile);
        // A tile missing from the index gives null without touching the disk.
        if (version == null) return null;
        try {
            byte[] data = Files.readAllBytes(file(tile, version).toPath());
            // Only maps with tile update information queue tiles; for example, a tile cached in
            // version 3 while mostRecentTileVersion is 5 is returned and also queued.
            if (map.hasTileUpdateInformation && version < map.mostRecentTileVersion) {
                toBeUpdatedTiles.add(tile);
            }
            return data;
        } catch (IOException e) {
            // An unreadable file drops its index entry, so later loads report the tile as missing.
            tileCache.removeTile(tile);
            return null;
        }
    }

    public synchronized boolean isToBeUpdated(Tile tile) {
        return toBeUpdatedTiles.contains(tile);
    }

    /** Stores the tile in the given version, replacing an older cached version. */
    public synchronized void save(Tile tile, int version, byte[] data) throws IOException {
        Integer oldVersion = tileCache.cachedVersion(tile);
        File file = file(tile, version);
        file.getParentFile().mkdirs();
        // The data goes to a .tmp file that is then renamed, so an interrupted write leaves no
        // partial file under the tile's name.
        File temporary = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temporary)) {
            out.write(data);
        }
        // When the rename fails, the index is not changed and keeps its old version.
        if (!temporary.renameTo(file)) throw new IOException("Cannot write " + file);
        // oldVersion is an Integer and version an int, so != unboxes and compares values; a stored
        // version 4 replaced by 5 deletes the version-4 file.
        if (oldVersion != null && oldVersion != version) file(tile, oldVersion).delete();
        tileCache.putTile(tile, version, data.length);
        // The freshly saved tile is no longer outdated.
        toBeUpdatedTiles.remove(tile);
    }

    /** Deletes the tile's file and index entry, when it is cached. */
    public synchronized void remove(Tile tile) {
        Integer version = tileCache.cachedVersion(tile);
        if (version == null) return;
        file(tile, version).delete();
        tileCache.removeTile(tile);
        toBeUpdatedTiles.remove(tile);
    }

    /** The cached tiles at the level in the col and row ranges, as TileCache.cachedTiles gives them. */
    public synchronized ArrayList<long[]> cachedTiles(int level, int fromCol, int toCol, int fromRow, int toRow) {
        // Flushes first so the index knows about tiles queued by earlier loads before it answers.
        flushToBeUpdatedTiles();
        return tileCache.cachedTiles(map.getMapID(), level, fromCol, toCol, fromRow, toRow,
                map.hasTileUpdateInformation ? map.mostRecentTileVersion : Integer.MIN_VALUE);
    }

    public synchronized void flushToBeUpdatedTiles() {
        if (toBeUpdatedTiles.isEmpty()) return;
        tileCache.markToBeUpdated(toBeUpdatedTiles);
        toBeUpdatedTiles.clear();
    }

    public synchronized void close() {
        // Queued marks are written before the index closes, so they are not lost.
        flushToBeUpdatedTiles();
        tileCache.close();
    }
}
