/*
 * Keeps two tile tables per map at one base level and loads both from files when it is built: one
 * holds every tile ever downloaded, the other the tiles still to be registered.
 * registerDownloadOfTile maps a tile to its base-level cell, marks that cell in both tables and
 * sets a dirty flag. saveIfNecessary and save write both tables back. The synchronized methods
 * share the tables and the flag.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapusage;

import java.io.File;
import java.io.IOException;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;

/**
 * The usage of a map whose tiles are registered with the server: every tile ever downloaded, and
 * those not yet registered, as tables at a base level. A tile of a more detailed level counts as
 * its base-level tile; less detailed levels are not counted. Both tables are kept in files.
 */
public class MapUsageRegisterer {
    private final File downloadedFile;
    private final File toBeRegisteredFile;
    private final BoughtTable downloadedTable;
    private final BoughtTable toBeRegisteredDownloadTable;
    /**
     * Set when a cell is newly marked or a save fails; cleared only after both files were written.
     */
    private boolean changed = false;

    public MapUsageRegisterer(MapID mapID, int baseLevel, File directory) {
        downloadedFile = new File(directory, mapID.name() + "_downloaded.table");
        toBeRegisteredFile = new File(directory, mapID.name() + "_toBeRegistered.table");
        downloadedTable = load(downloadedFile, mapID, baseLevel);
        toBeRegisteredDownloadTable = load(toBeRegisteredFile, mapID, baseLevel);
    }

    /**
     * A saved table is used only when its base level matches the requested one; a load that throws
     * IOException, or a table at another level, yields a fresh empty table.
     */
    private static BoughtTable load(File file, MapID mapID, int baseLevel) {
        try {
            BoughtTable table = BoughtTable.load(file);
            if (table.getBaseLevel() == baseLevel) return table;
        } catch (IOException e) {
            // none saved yet
        }
        return new BoughtTable(mapID, baseLevel);
    }

    public BoughtTable getDownloadedTable() {
        return downloadedTable;
    }

    public BoughtTable getToBeRegisteredDownloadTable() {
        return toBeRegisteredDownloadTable;
    }

    /** Counts a downloaded tile; one already counted is not counted again. */
    public synchronized void registerDownloadOfTile(int col, int row, int level) {
        int baseLevel = downloadedTable.getBaseLevel();
        // Levels above the base are less detailed and are not counted at all.
        if (level > baseLevel) return;
        // Shifting by the level difference gives the base cell: at base 2, tile (13, 6) of level 0
        // shifts by 2 to cell (3, 1).
        int baseCol = col >> (baseLevel - level), baseRow = row >> (baseLevel - level);
        // A cell already in the downloaded table is skipped, so a download repeated after
        // registration does not put it back in the to-be-registered table or mark the tables
        // changed.
        if (downloadedTable.isSwitchedOn(baseCol, baseRow)) return;
        downloadedTable.setSwitchedOn(baseCol, baseRow, true);
        toBeRegisteredDownloadTable.setSwitchedOn(baseCol, baseRow, true);
        changed = true;
    }

    public synchronized void saveIfNecessary() {
        if (changed) save();
    }

    public synchronized void save() {
        try {
            downloadedTable.save(downloadedFile);
            toBeRegisteredDownloadTable.save(toBeRegisteredFile);
            changed = false;
        } catch (IOException e) {
            changed = true; // tried again at the next save
        }
    }
}
