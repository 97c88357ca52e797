/*
 * Holds only the map's ID. TileAccessManager.loadBoughtTable(MapID) returns this type, so callers
 * check access through the overridable hasAccessToTile without knowing the table's form.
 */
package nl.teltevex.topogps.purchase.boughttable;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * Which tiles of a tile-buy map the user may open. This plain table grants none (nothing bought);
 * BoughtTable grants the tiles switched on in it.
 */
public class TileAccessTable {
    private final MapID mapID;

    public TileAccessTable(MapID mapID) {
        this.mapID = mapID;
    }

    public MapID getMapID() {
        return mapID;
    }

    /** Whether the tile (col, row) of the level is accessible. */
    public boolean hasAccessToTile(int col, int row, int level) {
        return false;
    }
}
