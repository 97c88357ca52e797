/*
 * A value naming one tile of a map, usable as a key in hashed collections. equals and hashCode use
 * only column, row, level and map ID, so tiles that differ only in version or in BaseMap instance
 * compare equal.
 */
package nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile;

import java.util.Objects;

import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

/** One tile of a map: col and row count from the map's top-left at the tile's level. */
public class Tile implements MapTileInterface {
    private final int col, row, level;
    private final Integer version;
    private final BaseMap map;

    /** A null version means "not known yet". */
    public Tile(int col, int row, int level, Integer version, BaseMap map) {
        this.col = col;
        this.row = row;
        this.level = level;
        this.version = version;
        this.map = map;
    }

    public int getCol() { return col; }
    public int getRow() { return row; }
    public int getLevel() { return level; }
    public Integer getVersion() { return version; }
    public BaseMap getMap() { return map; }

    @Override
    public MapID getMapID() {
        return map.getMapID();
    }

    /** Tiles are equal when they are the same place on the same map, whatever their version. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tile)) return false;
        Tile t = (Tile) o;
        // MapID is an enum (Preferences reads it with Enum.valueOf), so == compares map IDs
        // exactly.
        return t.col == col && t.row == row && t.level == level && t.getMapID() == getMapID();
    }

    @Override
    public int hashCode() {
        // Hashes the same four values that equals compares, so equal tiles always get equal
        // hashes.
        return Objects.hash(col, row, level, getMapID());
    }
}
