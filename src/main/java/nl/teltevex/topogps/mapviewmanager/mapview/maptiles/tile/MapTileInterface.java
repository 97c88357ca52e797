/*
 * Identifies one map tile by the map it belongs to, its level, and its column and row.
 */
package nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

public interface MapTileInterface {
    MapID getMapID();
    int getLevel();
    int getCol();
    int getRow();
}
