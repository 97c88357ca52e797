/*
 * Maps a map and an index to a file "<map name>_<index>.table" in a "boughttables" folder, and
 * caches each BoughtTable in memory under the same "<name>_<index>" key. loadBoughtTable reads a
 * file at most once. When reading throws, a missing file included, it caches an empty table at the
 * map's pay-per-tile base level, and later calls return that same object. Saving writes the file
 * and then replaces the cache entry, while removing deletes both, so cache and disk stay in step.
 * The load, save and remove methods are synchronized on the manager.
 */
package nl.teltevex.topogps.purchase.MapAccess;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;

/**
 * The bought-table files in the app's files folder, one per map and index: index 0 holds the
 * bought tiles, PENDING_PURCHASE_INDEX the tiles of a purchase that has not completed yet.
 * Loaded tables are kept, so each file is read once.
 */
public class TileAccessManager {
    public static final int PENDING_PURCHASE_INDEX = 2;

    private final File directory;
    /**
     * Holds the very objects handed to callers, so changes made to a returned table are seen by
     * later loads even before it is saved.
     */
    private final HashMap<String, BoughtTable> loaded = new HashMap<>();

    public TileAccessManager(File appFilesDir) {
        directory = new File(appFilesDir, "boughttables");
    }

    private File file(MapID mapID, int index) {
        return new File(directory, mapID.name() + "_" + index + ".table");
    }

    /**
     * Looks only at the disk, not the cache, so a cached empty table does not count as a file.
     */
    public boolean existsBoughtTableFile(MapID mapID, int index) {
        return file(mapID, index).exists();
    }

    /** The table of the file, or an empty one at the map's pay-per-tile base level when there is none. */
    public synchronized BoughtTable loadBoughtTable(MapID mapID, int index) {
        String key = mapID.name() + "_" + index;
        BoughtTable table = loaded.get(key);
        if (table == null) {
            try {
                table = BoughtTable.load(file(mapID, index));
            } catch (IOException e) {
                // Also reached when the file holds an unknown map raw value or is cut short. The
                // empty table is cached, so this file is not read again until a save or a remove
                // replaces the entry.
                table = new BoughtTable(mapID, MapSelector.getMapWithID(mapID).payPerTileBaseLevel);
            }
            loaded.put(key, table);
        }
        return table;
    }

    public TileAccessTable loadBoughtTable(MapID mapID) {
        return loadBoughtTable(mapID, 0);
    }

    public synchronized void saveBoughtTable(BoughtTable table, int index) throws IOException {
        table.save(file(table.getMapID(), index));
        loaded.put(table.getMapID().name() + "_" + index, table);
    }

    public synchronized void removeBoughtTable(MapID mapID, int index) {
        // The result of delete is ignored. The cache entry goes either way, so the next load reads
        // whatever file is left.
        file(mapID, index).delete();
        loaded.remove(mapID.name() + "_" + index);
    }
}
