/*
 * Plain holder of tile counts and a current level: callers set and read the public fields
 * directly, with no checks.
 */
package nl.teltevex.topogps.cache;

/** The tile counts of a cache selection as the tile cache holds them when the selection is made. */
public class InitialCacheState {
    public int cachedNumberOfTiles;
    public int toBeUpdatedNumberOfTiles;
    public int totalNumberOfTiles;
    public int cachedNumberOfTilesThroughCurrentLevel;
    public int currentLevel;
}
