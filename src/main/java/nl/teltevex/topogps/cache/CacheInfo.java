/*
 * Tracks tile-cache progress for a selection of tiles and turns it into percentages, tile counts,
 * byte estimates and a date range for display. Its counters start from an InitialCacheState. After
 * that, didDownloadTile and didRemoveTile keep them current, and both ignore any tile that the
 * filter predicate rejects. Every derived figure is computed on request from the counters and the
 * mean tile size; no figure is stored. The counters are not synchronized, so callers must keep
 * updates and reads on one thread or guard them.
 */
package nl.teltevex.topogps.cache;

import android.os.Build;

import java.text.DateFormat;
import java.util.Date;

import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.MeasureFormatter;
import nl.teltevex.topogps.tools.IntTools;
import nl.teltevex.topogps.tools.functional.Predicate;

public class CacheInfo {

    private int cachedNumberOfTiles                 = 0;
    private int updatedNumberOfTiles                = 0;
    private int totalNumberOfTiles                  = 0;
    private int currentLevel                        = 0;
    private int cachedNumberOfTilesThroughCurrentLevel = 0;


    private final DateFormat localDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private Date minDate;
    private Date maxDate;
    private double meanTileSizeInMB;

    private Predicate<Tile> isIncluded;


    /**
     * Builds an empty info whose filter rejects every tile, so download and remove events never
     * change it; with a total of zero, both percentages report 100.
     */
    public CacheInfo() {
        minDate = null;
        maxDate = null;
        meanTileSizeInMB = 0;
        isIncluded = tile -> false;
    }

    public CacheInfo(InitialCacheState initialCacheState, double meanTileSizeInMB, Predicate<Tile> tileFilter) {
        this.minDate         = null;
        this.maxDate         = null;
        this.meanTileSizeInMB = meanTileSizeInMB;
        cachedNumberOfTiles = initialCacheState.cachedNumberOfTiles;
        // Tiles already cached but still due for an update are not counted as updated, for example
        // cached 50 and toBeUpdated 20 with total 100 give updated 30; the result goes through
        // IntTools.bound with limits 0 and total.
        updatedNumberOfTiles = IntTools.bound(initialCacheState.cachedNumberOfTiles - initialCacheState.toBeUpdatedNumberOfTiles,0,initialCacheState.totalNumberOfTiles);
        totalNumberOfTiles= initialCacheState.totalNumberOfTiles;
        cachedNumberOfTilesThroughCurrentLevel = initialCacheState.cachedNumberOfTilesThroughCurrentLevel;
        currentLevel = initialCacheState.currentLevel;
        isIncluded = tileFilter;
    }


    public void setMaxDate(Date new_max_date) {
        this.maxDate = new_max_date;
    }

    public void setMinDate(Date new_min_date) {
        this.minDate = new_min_date;
    }

    public Date getMaxDate() {
        return this.maxDate;
    }

    public Date getMinDate() {
        return this.minDate;
    }

    public double getMeanTileSizeInMB() {
        return meanTileSizeInMB;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getTotalNumberOfTiles() {
        return totalNumberOfTiles;
    }

    public void setMeanTileSizeInMB(double meanTileSizeInMB) {
        this.meanTileSizeInMB = meanTileSizeInMB;
    }

    /**
     * A new download raises the cached count, and raises the through-current-level count when the
     * tile's level is at or below currentLevel; an update replaces a cached tile, so it only
     * raises the updated count. Both kinds stamp maxDate with the current time.
     */
    public void didDownloadTile(Tile tile, boolean isUpdate) {
        if (!isIncluded.test(tile)) return;
        if (!isUpdate) {
            cachedNumberOfTiles++;
            if (tile.getLevel() <= currentLevel) {
                cachedNumberOfTilesThroughCurrentLevel++;
            }
        }
        updatedNumberOfTiles++;
        maxDate = new Date();
    }

    /**
     * Unlike a download, the through-current-level count drops here whether or not the removal is
     * an update, because the tile leaves the cache either way.
     */
    public void didRemoveTile(Tile tile, boolean isUpdate) {
        if (!isIncluded.test(tile)) return;
        cachedNumberOfTiles--;
        if (isUpdate) {
            updatedNumberOfTiles--;
        }
        if (tile.getLevel() <= currentLevel) cachedNumberOfTilesThroughCurrentLevel--;
    }

    public int getCachedPercentage() {
        if (totalNumberOfTiles <= 0) return 100;
        // The float division keeps the fraction before rounding, for example 1 of 3 tiles gives
        // 33.33 and rounds to 33.
        return IntTools.bound(Math.round((float)cachedNumberOfTiles / (float)totalNumberOfTiles * 100.0f),0,100);
    }

    public int getUpdatedPercentage() {
        // A selection with no tiles counts as fully updated, as it counts as fully cached.
        if (totalNumberOfTiles <= 0) return 100;
        return IntTools.bound(Math.round((float)updatedNumberOfTiles / (float)totalNumberOfTiles * 100.0f),0,100);
    }


    public int getToBeDownloadedNumberOfTiles() {
        return IntTools.bound(totalNumberOfTiles - cachedNumberOfTiles,0,totalNumberOfTiles);
    }

    public int getToBeUpdatedNumberOfTiles() {
        return IntTools.bound(cachedNumberOfTiles - updatedNumberOfTiles,0,cachedNumberOfTiles);
    }

    /**
     * These are the cached tiles at levels up to currentLevel, limited to the range 0 to total.
     */
    public int getToBeRemovedNumberOfTiles() {
        return IntTools.bound(cachedNumberOfTilesThroughCurrentLevel,0,totalNumberOfTiles);
    }

    private long getNumberOfBytesInMB() {
        // Devices above API level N use a decimal megabyte and older ones a binary megabyte, so
        // the estimates below change with the device.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return 1000000L;
        }
        return 1048576L;
    }

    public String getDownloadEstimate() {
        // The tile count times the mean size in MB times the bytes per MB gives bytes, for example
        // 200 tiles at 0.02 MB on a newer device give 4000000 bytes before formatting.
        return MeasureFormatter.formatBytes(Math.round(getToBeDownloadedNumberOfTiles() * meanTileSizeInMB * getNumberOfBytesInMB()));
    }

    public String getUpdateEstimate() {
        return MeasureFormatter.formatBytes(Math.round(getToBeUpdatedNumberOfTiles() * meanTileSizeInMB * getNumberOfBytesInMB()));
    }

    public String getRemoveEstimate() {
        return MeasureFormatter.formatBytes(Math.round(getToBeRemovedNumberOfTiles() * meanTileSizeInMB * getNumberOfBytesInMB()));
    }

    /**
     * Dates are compared after short formatting, so two times on the same day collapse into one
     * text; with neither date set, the result is null.
     */
    public String getDateRange() {
        String min_text = formatDate(minDate);
        String max_text = formatDate(maxDate);
        if (min_text != null) {
            if (max_text != null) {
                if (min_text.equals (max_text) ) {
                    return max_text;
                } else {
                    return min_text + " - " + max_text;
                }
            } else {
                return min_text;
            }
        } else {
            if (max_text != null) {
                return  max_text;
            }
        }
        return null;
    }


    private String formatDate(Date date) {
        if (date == null) return null;
        return localDateFormat.format(date);
    }

}
