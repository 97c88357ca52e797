/*
 * A plain holder of sizes and the mean tile size. The fetcher fills it on CacheActivity's
 * executor, and the screen reads it in the result listener to show storage and refine its
 * estimates.
 */
package nl.teltevex.topogps.cache;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/** Disk and tile cache sizes in bytes for one map, as CacheSizeInfoFetcher collects them. */
public class CacheSizeInfo {

    public final MapID mapID;
    /**
     * Starts as the estimate given at construction and may be replaced by a measured value.
     */
    private double meanTileSizeInMB;
    private long freeDiskSpace;
    private long sizeAllMaps;
    private long sizeCurrentMap;
    /**
     * Kept apart from meanTileSizeInMB, in bytes rather than megabytes.
     */
    private double averageTileSize;

    public CacheSizeInfo(MapID mapID, double meanTileSizeInMB) {
        this.mapID = mapID;
        this.meanTileSizeInMB = meanTileSizeInMB;
    }

    public double getMeanTileSizeInMB() { return meanTileSizeInMB; }
    public void setMeanTileSizeInMB(double meanTileSizeInMB) { this.meanTileSizeInMB = meanTileSizeInMB; }

    public long getFreeDiskSpace() { return freeDiskSpace; }
    public void setFreeDiskSpace(long freeDiskSpace) { this.freeDiskSpace = freeDiskSpace; }

    public long getSizeAllMaps() { return sizeAllMaps; }
    public void setSizeAllMaps(long sizeAllMaps) { this.sizeAllMaps = sizeAllMaps; }

    public long getSizeCurrentMap() { return sizeCurrentMap; }
    public void setSizeCurrentMap(long sizeCurrentMap) { this.sizeCurrentMap = sizeCurrentMap; }

    /** Bytes per tile. */
    public double getAverageTileSize() { return averageTileSize; }
    public void setAverageTileSize(double averageTileSize) { this.averageTileSize = averageTileSize; }
}
