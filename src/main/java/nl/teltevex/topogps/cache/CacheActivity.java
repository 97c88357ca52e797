/*
 * Builds a table screen from the base layer manager's current map, cache, visible bounds and zoom
 * level, with a spinner that chooses how many levels below the shown one are included. All cache
 * work runs one job at a time on a single-thread executor. count gathers the numbers into a
 * CacheInfo, download fetches missing and outdated tiles level by level, remove deletes cached
 * tiles, and the size fetcher measures storage. Each job posts its results to the main thread,
 * where cacheInfo and the rows change. The active flag, cleared in onDestroy, ends a running
 * download between tiles.
 */
package nl.teltevex.topogps.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.MeasureFormatter;
import nl.teltevex.topogps.table.ButtonRowListener;
import nl.teltevex.topogps.table.KeyRow;
import nl.teltevex.topogps.table.KeyValueRow;
import nl.teltevex.topogps.table.SectionHeaderRow;
import nl.teltevex.topogps.table.SpinnerRowListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.table.TitleButtonRow;
import nl.teltevex.topogps.table.TitleSpinnerRow;
import nl.teltevex.topogps.tools.ActivityTools;
import nl.teltevex.topogps.tools.Ordering;

/**
 * The base map's tile cache for the visible area: the statistics of the area's tiles from the
 * shown level through the chosen most detailed level (those the map may show the user),
 * downloading the missing and outdated ones from the tile server and removing the cached ones.
 * Leaving the screen stops a download.
 */
public class CacheActivity extends TableRowActivity implements ButtonRowListener, SpinnerRowListener {

    /** Assumed until the map's cache is large enough to measure it. */
    private static final double DEFAULT_MEAN_TILE_SIZE_IN_MB = 0.02;
    /** Each level below quadruples the tiles, so the choice stops this far below the shown one. */
    private static final int MAX_LEVELS_BELOW_CURRENT = 4;
    /**
     * Row IDs that tell the two buttons apart in didPressButton.
     */
    private static final long DOWNLOAD_ID = 1, REMOVE_ID = 2;

    /**
     * A single thread runs jobs in the order they were submitted; for example, a count asked for
     * during a download runs after the download.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Declared volatile because the executor thread reads it while the main thread clears it.
     */
    private volatile boolean active = true;
    private BaseLayerManager baseLayerManager;
    private BaseMap map;
    private Cache cache;
    /**
     * Captured once in onCreate, so moving the map afterwards does not change this screen's
     * selection.
     */
    private DBRect area;
    private int currentLevel, mostDetailedLevel;
    /** Null until the first count is in. */
    private CacheInfo cacheInfo = null;
    private CacheSizeInfo sizeInfo = null;
    private KeyValueRow tilesRow, cachedRow, upToDateRow, datesRow, toDownloadRow, toUpdateRow, toRemoveRow;
    private KeyValueRow freeSpaceRow, allMapsRow, thisMapRow;
    private TitleButtonRow downloadRow, removeRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cache_title);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        baseLayerManager = app.getMapViewManager().getBaseLayerManager();
        map = baseLayerManager.getMap();
        cache = baseLayerManager.getBaseLayerCache();
        area = baseLayerManager.getMapView().getXYBounds();
        // Both start at the shown level, which matches spinner position 0.
        currentLevel = mostDetailedLevel = baseLayerManager.getMapView().getZoomLevel();

        DisplayProperties displayProperties = new DisplayProperties(this);
        rows.add(new KeyValueRow(displayProperties, getString(R.string.cache_map), map.getTitle(r), 0));
        ArrayAdapter<String> levels = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        levels.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Lists the shown level downward. For example, at level 7 it lists 7, 6, 5, 4, 3, and at
        // level 2 it stops at 0 and lists 2, 1, 0.
        for (int level = currentLevel; level >= Math.max(0, currentLevel - MAX_LEVELS_BELOW_CURRENT); level--) {
            levels.add(getString(R.string.cache_level, level));
        }
        rows.add(new TitleSpinnerRow(displayProperties, getString(R.string.cache_mostDetailedLevel), levels, 0, this));
        rows.add(new SectionHeaderRow(getString(R.string.cache_visibleArea)));
        tilesRow = valueRow(displayProperties, R.string.cache_tiles);
        cachedRow = valueRow(displayProperties, R.string.cache_cached);
        upToDateRow = valueRow(displayProperties, R.string.cache_upToDate);
        datesRow = valueRow(displayProperties, R.string.cache_dates);
        toDownloadRow = valueRow(displayProperties, R.string.cache_toDownload);
        toUpdateRow = valueRow(displayProperties, R.string.cache_toUpdate);
        toRemoveRow = valueRow(displayProperties, R.string.cache_toRemove);
        downloadRow = new TitleButtonRow(getString(R.string.cache_downloadTiles), getString(R.string.cache_download), DOWNLOAD_ID, this);
        removeRow = new TitleButtonRow(getString(R.string.cache_removeTiles), getString(R.string.cache_remove), REMOVE_ID, this);
        rows.add(downloadRow);
        rows.add(removeRow);
        rows.add(new SectionHeaderRow(getString(R.string.cache_storage)));
        freeSpaceRow = valueRow(displayProperties, R.string.cache_freeSpace);
        allMapsRow = valueRow(displayProperties, R.string.cache_sizeAllMaps);
        thisMapRow = valueRow(displayProperties, R.string.cache_sizeCurrentMap);
        KeyRow.alignKeyRows(rows, displayProperties.pointsToPixels(16));
        adapter.notifyDataSetChanged();
        // Both jobs are queued on the executor: the count first, then the sizes.
        count();
        fetchSizes();
    }

    /**
     * The row reads as calculating until a job fills in its value.
     */
    private KeyValueRow valueRow(DisplayProperties displayProperties, int keyID) {
        KeyValueRow row = new KeyValueRow(displayProperties, getString(keyID), getString(R.string.cache_calculating), 0);
        rows.add(row);
        return row;
    }

    @Override
    protected void onDestroy() {
        // Clearing active stops a running download at its next tile. shutdown still lets already
        // queued jobs run, but it accepts no new ones.
        active = false;
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return ActivityTools.finishOnUp(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void didSelectSpinnerItemPosition(int position, long id) {
        // Position 0 is the shown level and each later position is one level lower; for example,
        // position 2 at level 7 gives 5.
        mostDetailedLevel = currentLevel - position;
        count();
    }

    @Override
    public void didPressButton(TableRow row) {
        // Both buttons stay disabled until the job posts setBusy(false), so a second job cannot be
        // started meanwhile.
        setBusy(true);
        if (row.getID() == DOWNLOAD_ID) {
            download(mostDetailedLevel);
        } else {
            remove(mostDetailedLevel);
        }
    }

    private void setBusy(boolean busy) {
        downloadRow.setButtonEnabled(!busy);
        removeRow.setButtonEnabled(!busy);
    }

    // ---- The selection: the visible area at the levels from the most detailed through the shown one

    /** The area's col and row range {fromCol, toCol, fromRow, toRow} at the level within the map; null when empty. */
    private int[] range(int level) {
        MapLayerParameters layer = map.getLayerParameters();
        // A tile at level L spans tileWidth times 2^L units. For example, with 256-wide tiles a
        // level-2 tile spans 1024, and x 2100 falls in col floor(2100/1024) = 2.
        double width = (double) layer.tileWidth * (1 << level), height = (double) layer.tileHeight * (1 << level);
        int fromCol = Math.max(0, (int) Math.floor(area.left / width));
        // Clamped to 0 below and to the last col at this level, (numberOfBaseLevelCols >> level) -
        // 1, so an area reaching past the map edge gives only cols that exist.
        int toCol = Math.min((layer.numberOfBaseLevelCols >> level) - 1, (int) Math.floor(area.right / width));
        int fromRow = Math.max(0, (int) Math.floor(area.top / height));
        int toRow = Math.min((layer.numberOfBaseLevelRows >> level) - 1, (int) Math.floor(area.bottom / height));
        // An area wholly off the map leaves from greater than to and gives null.
        return fromCol <= toCol && fromRow <= toRow ? new int[]{fromCol, toCol, fromRow, toRow} : null;
    }

    /**
     * True only for a tile of this map, at a selected level, inside that level's range, and one
     * the map may show; it is handed to CacheInfo as the selection test.
     */
    private boolean isSelected(Tile tile, int detailedLevel) {
        int[] range = tile.getMapID() == map.getMapID() && tile.getLevel() >= detailedLevel && tile.getLevel() <= currentLevel ? range(tile.getLevel()) : null;
        return range != null && tile.getCol() >= range[0] && tile.getCol() <= range[1] && tile.getRow() >= range[2] && tile.getRow() <= range[3]
                && baseLayerManager.mayShow(tile.getCol(), tile.getRow(), tile.getLevel());
    }

    /** The selection's levels in the order the map fills its cache. */
    private int[] levels(int detailedLevel) {
        int[] levels = new int[currentLevel - detailedLevel + 1];
        // For example, levels 5 through 7 give 7, 6, 5 with DESCENDING ordering and 5, 6, 7
        // otherwise.
        boolean descending = map.getCachePopulateLevelOrdering() == Ordering.DESCENDING;
        for (int i = 0; i < levels.length; i++) levels[i] = descending ? currentLevel - i : detailedLevel + i;
        return levels;
    }

    /** The selection's cached tiles at the level, each with whether it is due for an update. */
    private HashMap<Tile, Boolean> cachedTiles(int level) {
        HashMap<Tile, Boolean> tiles = new HashMap<>();
        int[] range = range(level);
        if (range == null) return tiles;
        for (long[] tile : cache.cachedTiles(level, range[0], range[1], range[2], range[3])) {
            // In each row, index 0 is the col, index 1 the row and index 2 the update mark
            // (nonzero means due); count also reads index 3 as a date in ms.
            tiles.put(new Tile((int) tile[0], (int) tile[1], level, null, map), tile[2] != 0);
        }
        return tiles;
    }

    // ---- Jobs, one at a time on the executor; the rows change on the main thread

    private void count() {
        // The level is copied before the job is queued, so a later spinner change does not alter a
        // count that is already waiting.
        int detailedLevel = mostDetailedLevel;
        executor.execute(() -> {
            InitialCacheState state = new InitialCacheState();
            state.currentLevel = currentLevel;
            long minDate = Long.MAX_VALUE, maxDate = Long.MIN_VALUE;
            for (int level = detailedLevel; level <= currentLevel; level++) {
                int[] range = range(level);
                if (range == null) continue;
                // Only the tiles the map may show the user are counted and downloaded.
                state.totalNumberOfTiles += baseLayerManager.numberOfTilesItMayShow(level, range[0], range[1], range[2], range[3]);
                for (long[] tile : cache.cachedTiles(level, range[0], range[1], range[2], range[3])) {
                    if (!baseLayerManager.mayShow((int) tile[0], (int) tile[1], level)) continue;
                    state.cachedNumberOfTiles++;
                    state.toBeUpdatedNumberOfTiles += (int) tile[2];
                    minDate = Math.min(minDate, tile[3]);
                    maxDate = Math.max(maxDate, tile[3]);
                }
            }
            state.cachedNumberOfTilesThroughCurrentLevel = state.cachedNumberOfTiles;
            // With no cached tile, min and max would still hold their sentinel values, so no dates
            // are given.
            Date min = state.cachedNumberOfTiles > 0 ? new Date(minDate) : null, max = state.cachedNumberOfTiles > 0 ? new Date(maxDate) : null;
            handler.post(() -> {
                // Each count replaces the whole CacheInfo on the main thread.
                cacheInfo = new CacheInfo(state, meanTileSizeInMB(), tile -> isSelected(tile, detailedLevel));
                cacheInfo.setMinDate(min);
                cacheInfo.setMaxDate(max);
                showCacheInfo();
            });
        });
    }

    /**
     * Uses the measured mean first, then the map's own figure, then 0.02 MB; for example, before
     * any size fetch on a map whose meanTileSizeInMB is 0, estimates use 0.02.
     */
    private double meanTileSizeInMB() {
        if (sizeInfo != null) return sizeInfo.getMeanTileSizeInMB();
        return map.meanTileSizeInMB > 0 ? map.meanTileSizeInMB : DEFAULT_MEAN_TILE_SIZE_IN_MB;
    }

    /** Stops at the first tile the server cannot be reached for. */
    private void download(int detailedLevel) {
        executor.execute(() -> {
            boolean complete = true;
            // Every tile is fetched and saved in the map's most recent version.
            int version = map.mostRecentTileVersion;
            levels:
            for (int level : levels(detailedLevel)) {
                int[] range = range(level);
                if (range == null) continue;
                HashMap<Tile, Boolean> cached = cachedTiles(level);
                for (int col = range[0]; col <= range[1]; col++) {
                    for (int row = range[2]; row <= range[3]; row++) {
                        // Returns without the final post, so no toast or setBusy call reaches a
                        // destroyed screen.
                        if (!active) return;
                        Tile tile = new Tile(col, row, level, version, map);
                        Boolean due = cached.get(tile);
                        // Because && binds tighter than ||, this skips tiles that are cached and
                        // not due, and tiles the map may not show; uncached (null) and due tiles
                        // are fetched.
                        if (due != null && !due || !baseLayerManager.mayShow(col, row, level)) continue;
                        try {
                            byte[] data = BaseLayerManager.download(map.serverURL(col, row, level, version));
                            // A null answer marks the download incomplete but moves on to the next
                            // tile.
                            if (data == null) {
                                complete = false;
                                continue;
                            }
                            cache.save(tile, version, data);
                            handler.post(() -> {
                                // due != null tells CacheInfo whether the tile was already cached
                                // before this download.
                                cacheInfo.didDownloadTile(tile, due != null);
                                showCacheInfo();
                            });
                        } catch (IOException e) {
                            complete = false;
                            // Leaves both loops at once through the label; tiles already saved
                            // stay in the cache.
                            break levels;
                        }
                    }
                }
            }
            // Copied to a final local so that the posted lambda may read it.
            boolean downloadedAll = complete;
            handler.post(() -> {
                if (!downloadedAll) Toast.makeText(this, R.string.cache_downloadFailed, Toast.LENGTH_LONG).show();
                setBusy(false);
                fetchSizes();
            });
        });
    }

    private void remove(int detailedLevel) {
        executor.execute(() -> {
            for (int level = detailedLevel; level <= currentLevel; level++) {
                for (HashMap.Entry<Tile, Boolean> entry : cachedTiles(level).entrySet()) {
                    cache.remove(entry.getKey());
                    // The entry's value is the due mark, so the flag passed is whether the removed
                    // tile was up to date.
                    handler.post(() -> cacheInfo.didRemoveTile(entry.getKey(), !entry.getValue()));
                }
            }
            // Handler posts from one thread run in order, so this runs after every per-tile post
            // above.
            handler.post(() -> {
                showCacheInfo();
                setBusy(false);
                fetchSizes();
            });
        });
    }

    private void fetchSizes() {
        // The directories are read at call time, so after a storage change the new place is
        // measured.
        CacheDirectories directories = app.getCacheDirectoriesManager().getCacheDirectories();
        // The fetcher runs on the same executor, after any queued count or download.
        CacheSizeInfoFetcher fetcher = new CacheSizeInfoFetcher(map.getMapID(), meanTileSizeInMB(),
                directories.getBaseCacheDirectory(), directories.getDatabaseDirectory());
        fetcher.setResultListener(info -> {
            sizeInfo = info;
            freeSpaceRow.setValue(MeasureFormatter.formatBytes(info.getFreeDiskSpace()));
            allMapsRow.setValue(MeasureFormatter.formatBytes(info.getSizeAllMaps()));
            thisMapRow.setValue(MeasureFormatter.formatBytes(info.getSizeCurrentMap()));
            // A measured mean tile size also updates an existing count's estimates; before the
            // first count, meanTileSizeInMB picks it up when that count is built.
            if (cacheInfo != null) {
                cacheInfo.setMeanTileSizeInMB(info.getMeanTileSizeInMB());
                showCacheInfo();
            }
        });
        executor.execute(fetcher);
    }

    private void showCacheInfo() {
        // There is nothing to show before the first count is in.
        if (cacheInfo == null) return;
        tilesRow.setValue(String.valueOf(cacheInfo.getTotalNumberOfTiles()));
        cachedRow.setValue(getString(R.string.cache_percentage, cacheInfo.getCachedPercentage()));
        upToDateRow.setValue(getString(R.string.cache_percentage, cacheInfo.getUpdatedPercentage()));
        String dates = cacheInfo.getDateRange();
        datesRow.setValue(dates == null ? "-" : dates);
        toDownloadRow.setValue(getString(R.string.cache_tilesAndSize, cacheInfo.getToBeDownloadedNumberOfTiles(), cacheInfo.getDownloadEstimate()));
        toUpdateRow.setValue(getString(R.string.cache_tilesAndSize, cacheInfo.getToBeUpdatedNumberOfTiles(), cacheInfo.getUpdateEstimate()));
        toRemoveRow.setValue(getString(R.string.cache_tilesAndSize, cacheInfo.getToBeRemovedNumberOfTiles(), cacheInfo.getRemoveEstimate()));
    }
}
