/*
 * Loads the route by local id in onCreate and finishes if none is found; otherwise it builds the
 * table from a map row and the RouteDetailsRows. For a non-folder route, two jobs go to one
 * background thread in order: the tile-cache count, then the node-network lookup. Each job posts
 * its result to the main thread, which updates the rows unless the activity is gone. The cache
 * button runs the tile job again with downloading on, reusing the tile set from the first run.
 * onDestroy stops the thread and releases the map view and the rows.
 */
package nl.teltevex.topogps.route.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import be.rdzl.topo.gps.R;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDataManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackCache;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementActivity;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.profile.ProfileActivity;
import nl.teltevex.topogps.route.profile.ProfileType;
import nl.teltevex.topogps.route.routeimport.RouteSubtitleCreator;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.table.ButtonRowListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.tools.ActivityTools;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.waypoint.details.MapElementDetailsMapView;

/**
 * Details of a stored route: a small map, the rows of RouteDetailsRows (plots open the profile
 * screen, the junctions of an active node network the route follows), and how much of the route's tiles of the app's current map are cached, with a button
 * that downloads the missing ones.
 */
public class RouteDetailsActivity extends MapElementActivity implements ButtonRowListener {

    /**
     * Extra name shared by createIntent and onCreate.
     */
    private static final String KEY_ROUTE_LID = "routeDetailsLID";

    /**
     * A single thread, so jobs run one after another in the order they are submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Route route = null;
    private RouteDetailsRows detailsRows = null;
    private MapElementDetailsMapView mapView = null;
    /** The route's tiles of the app's map at all levels and those not cached, once computed. */
    private HashSet<Tile> routeTiles = null, missingTiles = null;

    public static Intent createIntent(Context context, int routeLID) {
        return new Intent(context, RouteDetailsActivity.class).putExtra(KEY_ROUTE_LID, routeLID);
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.map_element_details_activity_no_bottom_bar;
    }

    @Override
    protected int getListID() {
        return R.id.map_element_details_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RouteCache cache = new RouteCache(this);
        try {
            // The id is -1 when the extra is missing; the cache is closed even if loading throws.
            route = cache.loadItemWithLID(getIntent().getIntExtra(KEY_ROUTE_LID, -1));
        } finally {
            cache.close();
        }
        // With no route the screen closes at once and nothing else is set up, which is why
        // onDestroy null-checks the map and the rows.
        if (route == null) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        detailsRows = new RouteDetailsRows(route, app.getMapViewManager(), this, new RouteSubtitleCreator(r),
                Formatter.createSystemOfMeasureFormatter(app.getPreferences().getSystemOfMeasurement()));
        detailsRows.setParentActivity(this);
        detailsRows.setButtonRowListener(this);
        // Folders get no map, no cache count and no node-network row.
        if (!route.isFolder()) {
            mapView = new MapElementDetailsMapView(this, app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID());
            mapView.setRoute(route);
            // Its result arrives later by post, so at first the cache row shows the calculating
            // title.
            computeCachedTiles(false);
            computeNodeNetworkRow();
        }
        setupRows();
    }

    /** Off the main thread: the junctions of the first active node network that the route follows. */
    private void computeNodeNetworkRow() {
        // The managers are fetched here on the main thread; the task then uses them on the
        // executor.
        AppLayerDataManager dataManager = app.getAppLayerDataManager();
        NodeNetworkTrackCache trackCache = app.getNodeNetworkTrackCache();
        executor.execute(() -> {
            for (AppLayerID id : new AppLayerID[]{AppLayerID.BICYCLE_NODE_NETWORK, AppLayerID.HIKING_NODE_NETWORK}) {
                // Only active networks are checked, bicycle before hiking; the first track found
                // wins and the task stops.
                NodeNetworkTrack track = dataManager.isActive(id) ? trackCache.getNodeNetworkTrack(route, id) : null;
                if (track == null) continue;
                mainHandler.post(() -> {
                    // The post can run after onDestroy, when the rows are already released.
                    if (isDestroyed()) return;
                    detailsRows.createNodeNetworkRow(r, id, track);
                    setupRows();
                });
                return;
            }
        });
    }

    private void setupRows() {
        // Rebuilt from scratch each time, so it can run again when the node-network row arrives;
        // the map row stays on top.
        rows.clear();
        if (mapView != null) rows.add(mapView.getTableRow());
        rows.addAll(detailsRows.getRows());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Each plot row opens the profile screen for all of the route's tracks with its own
        // profile type.
        if (id == RouteDetailsRows.ALTITUDE_ROW_ID) {
            ProfileActivity.startFromActivity(this, route.getTracks(), ProfileType.ALTITUDE);
        } else if (id == RouteDetailsRows.ELEVATION_ROW_ID) {
            ProfileActivity.startFromActivity(this, route.getTracks(), ProfileType.ELEVATION);
        } else if (id == RouteDetailsRows.SPEED_ROW_ID) {
            ProfileActivity.startFromActivity(this, route.getTracks(), ProfileType.COMPUTED_SPEED);
        }
    }

    // ---- Tile cache

    @Override
    public void didPressButton(TableRow row) {
        // Ignored until a count has finished with at least one missing tile; the button is also
        // disabled while a count runs.
        if (row.getID() == RouteDetailsRows.CACHE_BUTTON_ROW_ID && missingTiles != null && !missingTiles.isEmpty()) {
            computeCachedTiles(true);
        }
    }

    /**
     * Off the main thread: the tiles along the route (the tiles of each segment's box, at every
     * level) of the app's current map, which of them are not cached, and with download on, fetches
     * those from the tile server first. The cache row shows the outcome.
     */
    private void computeCachedTiles(boolean download) {
        BaseLayerManager baseLayerManager = app.getMapViewManager().getBaseLayerManager();
        BaseMap map = baseLayerManager.getMap();
        Cache cache = baseLayerManager.getBaseLayerCache();
        Coordinate coordinate = baseLayerManager.getMapView().getCoordinate();
        // Network state is checked once, before the job starts; a run started offline downloads
        // nothing and only counts again.
        boolean online = NetworkConnection.getInstance(this).hasInternetConnection();
        detailsRows.getCacheButtonRow().setButtonTitle(r.getString(R.string.cache_calculating));
        detailsRows.getCacheButtonRow().setButtonEnabled(false);
        // The tiles from an earlier run are reused, so a download run does not walk the route
        // again; this is null on the first run.
        HashSet<Tile> knownTiles = routeTiles;
        executor.execute(() -> {
            HashSet<Tile> tiles = knownTiles != null ? knownTiles : tilesAlongRoute(map, coordinate);
            HashSet<Tile> missing = new HashSet<>();
            for (Tile tile : tiles) {
                // Tiles already in the cache count as present and are not downloaded again.
                if (cache.load(tile) != null) continue;
                try {
                    // Any failure while downloading or saving is swallowed and the tile counted as
                    // missing, so one bad tile does not stop the run.
                    byte[] data = download && online ? BaseLayerManager.download(map.serverURL(tile.getCol(), tile.getRow(), tile.getLevel(), map.mostRecentTileVersion)) : null;
                    if (data != null) {
                        cache.save(tile, map.mostRecentTileVersion, data);
                        continue;
                    }
                } catch (Exception ignored) {
                }
                missing.add(tile);
            }
            // The full set goes back to be stored in routeTiles for the next run.
            mainHandler.post(() -> showCachedTiles(tiles, missing));
        });
    }

    private HashSet<Tile> tilesAlongRoute(BaseMap map, Coordinate coordinate) {
        MapLayerParameters layer = map.getLayerParameters();
        HashSet<Tile> tiles = new HashSet<>();
        for (RouteTrack track : route.getTracks().getTracks()) {
            DBPoint previous = null;
            for (RouteItem item : track.getTrackPoints()) {
                // Each point's box spans from the previous point of the same track; the first
                // point of a track gets a box of zero size, and previous is reset per track so no
                // box bridges two tracks.
                DBPoint xy = coordinate.xyFromWGS(item.getPositionWGS());
                DBPoint from = previous == null ? xy : previous;
                DBRect box = new DBRect(Math.min(from.x, xy.x), Math.min(from.y, xy.y), Math.max(from.x, xy.x), Math.max(from.y, xy.y));
                for (int level = 0; level < layer.numberOfZoomLevels; level++) {
                    for (Tile tile : map.tilesInXYRect(box, level)) {
                        // The grid halves per level: with 64 base columns, level 2 allows columns
                        // 0 to 15, and tiles outside the grid are dropped.
                        if (tile.getCol() >= 0 && tile.getRow() >= 0 && tile.getCol() < layer.numberOfBaseLevelCols >> level
                                && tile.getRow() < layer.numberOfBaseLevelRows >> level) tiles.add(tile);
                    }
                }
                previous = xy;
            }
        }
        return tiles;
    }

    private void showCachedTiles(HashSet<Tile> tiles, HashSet<Tile> missing) {
        if (isDestroyed()) return;
        routeTiles = tiles;
        missingTiles = missing;
        // Example: 200 tiles with 30 missing gives floor(85.0) = 85%; no tiles at all counts as
        // 100%.
        int percentage = tiles.isEmpty() ? 100 : (int) Math.floor(100.0 * (tiles.size() - missing.size()) / tiles.size());
        detailsRows.getCacheButtonRow().setSubtitle(r.getString(R.string.routeDetails_Cached) + ": " + percentage + "%");
        detailsRows.getCacheButtonRow().setButtonTitle(r.getString(R.string.routeDetails_cacheDownload));
        // The button stays off when nothing is missing, which matches the check in didPressButton.
        detailsRows.getCacheButtonRow().setButtonEnabled(!missing.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ActivityTools.finishOnUp(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued jobs and interrupts a running one; posts that are already queued are
        // stopped by their isDestroyed checks.
        executor.shutdownNow();
        if (mapView != null) mapView.getMapViewManager().destroy();
        if (detailsRows != null) detailsRows.destroy();
    }
}
