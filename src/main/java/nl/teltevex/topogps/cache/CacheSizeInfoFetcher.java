/*
 * Measures cache sizes on a background thread and hands the result back through a Handler. A run
 * starts from the estimated mean tile size and the free space under the base cache directory, then
 * reads sizes for all maps and for this map from the tile database. Any failure while reading is
 * swallowed, so the listener still gets a partly filled result.
 */
package nl.teltevex.topogps.cache;

import android.os.Build;
import android.os.Handler;

import java.io.File;

import nl.teltevex.topogps.cache.database.TileCache;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.tools.functional.Performer;

public class CacheSizeInfoFetcher implements Runnable {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fetcher, so
     * construction must happen on such a thread, and results are delivered there.
     */
    private final Handler handler                       = new Handler();
    private final String baseCacheDirectory;
    private final String databaseDirectory;
    private final MapID mapID;
    private Performer<CacheSizeInfo> resultListener;
    private final double estimatedMeanTileSizeInMB;


    public CacheSizeInfoFetcher(MapID mapID, double estimatedMeanTileSizeInMB, String baseCacheDirectory, String databaseDirectory) {
        this.baseCacheDirectory = baseCacheDirectory;
        this.databaseDirectory = databaseDirectory;
        this.mapID = mapID;
        this.estimatedMeanTileSizeInMB = estimatedMeanTileSizeInMB;
    }

    public void setResultListener(Performer<CacheSizeInfo> resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void run() {

        CacheSizeInfo cacheSizeInfo = new CacheSizeInfo(mapID, estimatedMeanTileSizeInMB);
        cacheSizeInfo.setFreeDiskSpace(getAvailableDiskSpace());

        TileCache tileCache = null;

        try {

            tileCache = new TileCache(databaseDirectory);

            cacheSizeInfo.setSizeAllMaps      (tileCache.currentCacheSize());
            cacheSizeInfo.setSizeCurrentMap   (tileCache.fileSizeSum      (mapID));
            cacheSizeInfo.setAverageTileSize  (tileCache.fileSizeAverage  (mapID));

            // The measured average replaces the estimate only when this map's cached size exceeds
            // 1000000, so a small sample does not override it.
            if (cacheSizeInfo.getSizeCurrentMap() > 1000000L) {
                cacheSizeInfo.setMeanTileSizeInMB(
                        cacheSizeInfo.getAverageTileSize() / getNumberOfBytesInMB());
            }

        } catch(Exception e) {
            // ignore
        } finally {
            if (tileCache != null) {
                tileCache.close();
            }
        }


        // The listener field is read when the posted task runs, not when run was called, so a
        // listener set or cleared in the meantime takes effect.
        handler.post(() -> {
            Performer<CacheSizeInfo> resultListener = this.resultListener;
            if (resultListener != null) {
                resultListener.perform(cacheSizeInfo);
            }
        });
    }

    private long getNumberOfBytesInMB() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            // decimal megabyte
            return 1000000L;
        }
        // binary megabyte
        return 1048576L;
    }

    private long getAvailableDiskSpace() {
        return new File(baseCacheDirectory).getUsableSpace();
    }
}
