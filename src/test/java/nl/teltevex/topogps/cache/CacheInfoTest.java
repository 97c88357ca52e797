/*
 * Checks CacheInfo's counters as tiles are downloaded and removed, starting from a fixed
 * InitialCacheState. The selection predicate accepts only tiles with a non-negative column.
 */
package nl.teltevex.topogps.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;

public class CacheInfoTest {

    /**
     * Every test tile sits on row 0; only the column and level matter to the predicate and the
     * per-level counting.
     */
    private static Tile tile(int col, int level) {
        return new Tile(col, 0, level, 1, MapSelector.getMapWithID(MapID.BE_TOPO));
    }

    @Test
    public void countsDownloadsAndRemovalsPerLevel() {
        InitialCacheState state = new InitialCacheState();
        state.cachedNumberOfTiles = 2;
        state.toBeUpdatedNumberOfTiles = 1;
        state.totalNumberOfTiles = 10;
        state.cachedNumberOfTilesThroughCurrentLevel = 1;
        state.currentLevel = 1;
        CacheInfo info = new CacheInfo(state, 0.02, tile -> tile.getCol() >= 0);
        // 10 tiles in all minus 2 cached leaves 8 to download.
        assertEquals(8, info.getToBeDownloadedNumberOfTiles());
        assertEquals(1, info.getToBeUpdatedNumberOfTiles());

        info.didDownloadTile(tile(1, 0), false);
        info.didDownloadTile(tile(2, 2), false);  // above the current level
        info.didDownloadTile(tile(3, 1), true);   // an update
        info.didDownloadTile(tile(-1, 0), false); // outside the selection
        // The new downloads of tile(1, 0) and tile(2, 2) count (8 → 6), the update does not, and
        // the negative-column tile is ignored. Cached becomes 4 of 10, giving 40 %.
        assertEquals(6, info.getToBeDownloadedNumberOfTiles());
        assertEquals(0, info.getToBeUpdatedNumberOfTiles());
        // Removable tiles are counted only through the current level: 1 at the start plus tile(1,
        // 0). tile(2, 2) at level 2 is not counted, which is why removing it below leaves 2.
        assertEquals(2, info.getToBeRemovedNumberOfTiles());
        assertEquals(40, info.getCachedPercentage());

        info.didRemoveTile(tile(2, 2), true);
        assertEquals(2, info.getToBeRemovedNumberOfTiles());
        info.didRemoveTile(tile(1, 0), true);
        assertEquals(1, info.getToBeRemovedNumberOfTiles());
        // Each removal of a new tile returns it to the download count: 6 + 2 = 8.
        assertEquals(8, info.getToBeDownloadedNumberOfTiles());
        assertEquals(20, info.getUpdatedPercentage());
    }
}
