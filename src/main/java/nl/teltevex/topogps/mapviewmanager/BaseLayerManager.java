/*
 * Owns the base map view and its tile bitmaps. changeMap builds a MapView, a Cache and a TileLayer
 * and listens to the view. Each viewport change, resume or regained network runs
 * updateVisibleTiles, which queues missing tiles on a shared pool of four threads. A load reads
 * the cache, downloads when the tile is missing or due for update and the device is online, and
 * decodes it; didLoad gets the result through the main-looper handler. The loader threads never
 * touch bitmaps, loading or failed. The changeToBestMap methods open the map that best covers
 * given points.
 */
package nl.teltevex.topogps.mapviewmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.cache.CacheDirectories;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.layers.purchase.TilePurchaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapDescription;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageRegisterer;
import nl.teltevex.topogps.mapviewmanager.mapview.MapScrollView;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.mapviewmanager.mapview.TileLayer;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Mapper;
import nl.teltevex.topogps.tools.functional.Performer;
import nl.teltevex.topogps.tools.functional.Predicate;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.tools.network.NetworkConnectionListener;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * The base map: its map view in the container, and the tiles of the visible area at the current
 * level, read from the tile cache or downloaded from the tile server (off the main thread) and
 * drawn by a tile layer. Tiles that fail while offline load again when the network returns.
 */
public class BaseLayerManager implements MapScrollView.MapScrollViewListener, NetworkConnectionListener {

    /**
     * Static, so all instances share the four threads; daemon threads do not hold the JVM open on
     * their own.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "tile-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final ViewGroup mapViewContainer;
    private final float pixelDensity;
    private final Predicate<MapID> mayOpenMap;
    private final Mapper<MapID, TileAccessTable> tileAccess;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Decoded tiles of the current map; the tile layer reads them through bitmaps::get, so a
     * missing entry is a tile that is not drawn.
     */
    private final HashMap<Tile, Bitmap> bitmaps = new HashMap<>();
    /**
     * Tiles on the loader; updateVisibleTiles does not queue a tile again while it is pending,
     * until dropTiles clears the set.
     */
    private final HashSet<Tile> loading = new HashSet<>();
    /**
     * Tiles whose load gave no bitmap; they are skipped until the network returns or the tiles are
     * dropped, so a failing tile is not retried on every scroll.
     */
    private final HashSet<Tile> failed = new HashSet<>();
    private CacheDirectories cacheDirectories;
    private BaseMap map;
    private MapView mapView;
    private TileLayer tileLayer;
    private Cache cache;
    /** Raised whenever the loaded tiles are dropped, so that loads started before are ignored. */
    private int generation = 0;
    private Performer<MapView> mapViewListener;
    private Runnable tileListener;
    private TilePurchaseLayerManager tilePurchaseLayerManager;

    /**
     * mapViewContainer (may be null) shows the map view; mayOpenMap tells which maps the user may
     * open and tileAccess which tiles of a map paid per tile (null: every tile), as the map access does.
     */
    public BaseLayerManager(Context context, ViewGroup mapViewContainer, float pixelDensity, CacheDirectories cacheDirectories,
                            Predicate<MapID> mayOpenMap, Mapper<MapID, TileAccessTable> tileAccess, MapID mapID) {
        this.context = context;
        this.mapViewContainer = mapViewContainer;
        this.pixelDensity = pixelDensity;
        this.cacheDirectories = cacheDirectories;
        this.mayOpenMap = mayOpenMap;
        this.tileAccess = tileAccess;
        // map is still null here, so changeMap takes its first-view path, and no mapViewListener
        // can be set yet to hear of this first view.
        changeMap(mapID);
        NetworkConnection.getInstance(context).addNetworkConnectionListener(this);
    }

    public MapView getMapView() { return mapView; }

    public BaseMap getMap() { return map; }

    public MapID getBaseLayerMapID() { return map.getMapID(); }

    public Cache getBaseLayerCache() { return cache; }

    public TilePurchaseLayerManager getTilePurchaseLayerManager() {
        // Created on first request and then kept; changeMap deactivates it when the map changes.
        if (tilePurchaseLayerManager == null) tilePurchaseLayerManager = new TilePurchaseLayerManager(context, this);
        return tilePurchaseLayerManager;
    }

    /** Told after a map change has put a new map view in place. */
    public void setMapViewListener(Performer<MapView> mapViewListener) {
        this.mapViewListener = mapViewListener;
    }

    /** Told when a tile of the visible area has arrived (from the cache or the server). */
    public void setTileListener(Runnable tileListener) {
        this.tileListener = tileListener;
    }

    public void setCacheDirectories(CacheDirectories cacheDirectories) {
        this.cacheDirectories = cacheDirectories;
        // dropTiles first raises the generation, so loads still reading the old cache deliver
        // results that didLoad ignores.
        dropTiles();
        cache.close();
        cache = new Cache(map, cacheDirectories);
        updateVisibleTiles();
    }

    /**
     * Makes the map the base map, keeping the centre and about the same ground scale. A new map
     * view replaces the old one in the container.
     */
    public void changeMap(MapID mapID) {
        if (map != null && map.getMapID() == mapID) return;
        BaseMap newMap = MapSelector.getMapWithID(mapID);
        if (tilePurchaseLayerManager != null) tilePurchaseLayerManager.setActive(false);
        MapView oldMapView = mapView;
        MapView newMapView = new MapView(context, pixelDensity, newMap);
        if (oldMapView != null) {
            // The new scale keeps pixelInMeter / scale unchanged: an old scale of 2 with
            // pixelInMeter 1 becomes 8 with pixelInMeter 4, the ratio staying 0.5.
            double scale = oldMapView.getScale() * newMap.getProjectionParameters().pixelInMeter / map.getProjectionParameters().pixelInMeter;
            newMapView.setWGSCenter(oldMapView.getWGSCenter(), scale);
            // The old view stops reporting viewport changes, so its scrolling can no longer start
            // tile loads for the new map.
            oldMapView.removeMapScrollViewListener(this);
            if (mapViewContainer != null) mapViewContainer.removeView(oldMapView);
        } else {
            newMapView.setWGSCenter(newMap.defaultScreenshotPosition, false);
        }
        // Dropping before the fields change raises the generation, so tiles of the old map still
        // on the loader are ignored when they arrive.
        dropTiles();
        if (cache != null) cache.close();
        map = newMap;
        mapView = newMapView;
        cache = new Cache(map, cacheDirectories);
        tileLayer = new TileLayer(mapView, bitmaps::get);
        mapView.addLayer(tileLayer);
        mapView.addMapScrollViewListener(this);
        if (mapViewContainer != null) {
            // Index 0 puts the map view behind the container's other children.
            mapViewContainer.addView(mapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mapViewListener != null) mapViewListener.perform(mapView);
        // Before layout the new view has zero size and this returns at once; loading then waits
        // for a later viewport change or resume.
        updateVisibleTiles();
    }

    /** Stops tile loading and leaves the network listeners. */
    public void destroy() {
        // Order: no more network or viewport events, then the generation bump voids pending
        // results, then the cache is closed.
        NetworkConnection.getInstance(context).removeNetworkConnectionListener(this);
        mapView.removeMapScrollViewListener(this);
        dropTiles();
        cache.close();
    }

    // ---- Tiles

    private void dropTiles() {
        generation++;
        bitmaps.clear();
        loading.clear();
        failed.clear();
    }

    /** Loads the missing tiles of the visible area at the current level; drops the others. */
    private void updateVisibleTiles() {
        // A view not laid out yet has no visible area, so nothing is queued.
        if (mapView.getWidth() == 0 || mapView.getHeight() == 0) return;
        int level = mapView.getZoomLevel();
        MapLayerParameters layer = map.getLayerParameters();
        // Each level halves the grid: 1000 base columns give 125 at level 3 (1000 >> 3), so higher
        // levels have fewer, larger tiles.
        int cols = layer.numberOfBaseLevelCols >> level, rows = layer.numberOfBaseLevelRows >> level;
        HashSet<Tile> visible = new HashSet<>();
        for (Tile tile : map.tilesInXYRect(mapView.getXYBounds(), level)) {
            if (tile.getCol() >= 0 && tile.getRow() >= 0 && tile.getCol() < cols && tile.getRow() < rows && mayShow(tile.getCol(), tile.getRow(), tile.getLevel())) {
                visible.add(tile);
            }
        }
        // Bitmaps of tiles that left the view are freed here; loading and failed keep their
        // entries.
        bitmaps.keySet().retainAll(visible);
        for (Tile tile : visible) {
            if (bitmaps.containsKey(tile) || loading.contains(tile) || failed.contains(tile)) continue;
            loading.add(tile);
            // The generation and cache are captured now, so the load uses the cache of this moment
            // and its result can be checked against later drops.
            int loadGeneration = generation;
            Cache loadCache = cache;
            loader.execute(() -> {
                Bitmap bitmap = load(tile, loadCache);
                // The result goes back to the main looper, where didLoad changes the shared sets.
                mainHandler.post(() -> didLoad(tile, bitmap, loadGeneration));
            });
        }
    }

    /**
     * Whether the base map may show (and fetch) the tile: none of a map the user may not open, and
     * below the map's first freely accessible level only where paid for: on a map paid per tile
     * where the tile is bought, on a map with region sub maps where a region the user may open
     * covers the tile's centre.
     */
    public boolean mayShow(int col, int row, int level) {
        if (!mayOpenMap.test(map.getMapID())) return false;
        // Levels from minFreelyAccesibleLevel up, the coarser ones given cols >> level, need no
        // check of payment.
        if (level >= map.minFreelyAccesibleLevel) return true;
        TileAccessTable table = tileAccess.map(map.getMapID());
        // A non-null access table answers alone, even on a map that also has sub maps; a map with
        // neither table nor sub maps shows every tile.
        if (table != null) return table.hasAccessToTile(col, row, level);
        if (!map.hasSubMaps()) return true;
        // The tile's centre in XY is (col + 0.5) × size × tileWidth, and likewise for rows: col 3
        // at level 2 with tileWidth 256 gives 3.5 × 4 × 256 = 3584.
        int size = 1 << level;
        DBPoint wgs = mapView.getCoordinate().wgsFromXY(new DBPoint((col + 0.5) * size * map.getLayerParameters().tileWidth,
                (row + 0.5) * size * map.getLayerParameters().tileHeight));
        for (BaseMapDescription subMap : map.getSubMaps().values()) {
            if (mayOpenMap.test(subMap.getMapID()) && subMap.coversWGS(wgs)) return true;
        }
        return false;
    }

    /** How many tiles of the level's col and row range (ends included) the base map may show. */
    public int numberOfTilesItMayShow(int level, int fromCol, int toCol, int fromRow, int toRow) {
        int count = 0;
        // Both ranges include their ends: cols 2 to 4 and rows 0 to 1 test 6 tiles; a from greater
        // than its to counts 0.
        for (int col = fromCol; col <= toCol; col++) {
            for (int row = fromRow; row <= toRow; row++) {
                if (mayShow(col, row, level)) count++;
            }
        }
        return count;
    }

    /** Access changed (a purchase, an ended subscription): the tiles load anew as far as they may show now. */
    public void didChangeAccess() {
        // Dropping first clears every bitmap, so the invalidate redraws without tiles that may no
        // longer be shown; updateVisibleTiles then queues only the allowed ones.
        dropTiles();
        tileLayer.invalidate();
        updateVisibleTiles();
    }

    /** On a loader thread: the tile from the cache, or from the server when missing or outdated. */
    private Bitmap load(Tile tile, Cache loadCache) {
        byte[] data = null;
        try {
            data = loadCache.load(tile);
            // A download is tried only online and only when the cache has nothing or marks the
            // tile outdated; offline, an outdated tile still shows from the cache.
            if ((data == null || loadCache.isToBeUpdated(tile)) && NetworkConnection.getInstance(context).hasInternetConnection()) {
                byte[] downloaded = download(map.serverURL(tile.getCol(), tile.getRow(), tile.getLevel(), map.mostRecentTileVersion));
                if (downloaded != null) {
                    data = downloaded;
                    // The download is saved under the map's most recent tile version, and only
                    // downloads count as map usage, not cache reads.
                    loadCache.save(tile, map.mostRecentTileVersion, data);
                    MapUsageRegisterer usage = TopoGPSApp.getInstance(context).getMapUsageRegisterers().getMapUsageRegisterer(tile.getMapID());
                    if (usage != null) usage.registerDownloadOfTile(tile.getCol(), tile.getRow(), tile.getLevel());
                }
            }
        } catch (Exception e) {
            // An unreadable cache or a failed download leaves what was read, if anything.
        }
        // A null result, from no data or from bytes BitmapFactory cannot decode, makes didLoad
        // mark the tile failed.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 15 seconds; a timeout throws, and load catches it.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200 returns null, so load keeps the cached bytes it may have.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void didLoad(Tile tile, Bitmap bitmap, int loadGeneration) {
        // A load queued before the last dropTiles is ignored entirely, even its loading entry,
        // which that drop already cleared.
        if (loadGeneration != generation) return;
        loading.remove(tile);
        if (bitmap == null) {
            failed.add(tile);
            return;
        }
        bitmaps.put(tile, bitmap);
        tileLayer.invalidate();
        if (tileListener != null) tileListener.run();
    }

    @Override
    public void mapScrollViewDidChangeViewport(MapScrollView mapScrollView) {
        updateVisibleTiles();
    }

    /** The app stopped: the bitmaps go and the tiles queued for update are written. */
    @Override
    public void mapScrollViewDidClear(MapScrollView mapScrollView) {
        dropTiles();
        cache.flushToBeUpdatedTiles();
    }

    @Override
    public void mapScrollViewDidResume(MapScrollView mapScrollView) {
        updateVisibleTiles();
    }

    @Override
    public void didChangeNetworkConnection(boolean hasInternetConnection) {
        // Losing the network changes nothing; when it returns, failed tiles become eligible again
        // and are queued if still visible.
        if (!hasInternetConnection) return;
        failed.clear();
        updateVisibleTiles();
    }

    // ---- Best map

    public BestMapResult changeToBestMap(DBPoint wgs) {
        FList<DBPoint> points = new FList<>();
        // A null point gives an empty list, which every map covers, so the base map stays.
        points.addIfNotNull(wgs);
        return changeToBestMapForPoints(points);
    }

    public BestMapResult changeToBestMapForRoute(Route route) {
        FList<Route> routes = new FList<>();
        routes.addIfNotNull(route);
        return changeToBestMapForRoutes(routes);
    }

    public BestMapResult changeToBestMapForRoutes(List<Route> routes) {
        FList<DBPoint> points = new FList<>();
        for (Route route : routes) {
            for (RouteTrack track : route.getTracks().getTracks()) {
                for (RouteItem item : track.getTrackPoints()) points.addIfNotNull(item.getPositionWGS());
            }
            for (Waypoint waypoint : route.getWaypoints()) points.addIfNotNull(waypoint.getPositionWGS());
        }
        return changeToBestMapForPoints(points);
    }

    public BestMapResult changeToBestMapForWaypoints(List<Waypoint> waypoints) {
        FList<DBPoint> points = new FList<>();
        for (Waypoint waypoint : waypoints) points.addIfNotNull(waypoint.getPositionWGS());
        return changeToBestMapForPoints(points);
    }

    /**
     * The base map stays when it covers every point. Otherwise the best is the detailed map that
     * covers the most points, then the most detailed type, then the smallest area; it is opened
     * when the user may open it. Without a covering detailed map the world map is the fallback.
     */
    private BestMapResult changeToBestMapForPoints(FList<DBPoint> points) {
        if (coveredCount(map, points) == points.size()) {
            return new BestMapResult(BestMapResult.BestMapType.COULD_OPEN_BEST_MAP, map.getMapID());
        }
        ArrayList<BaseMap> candidates = new ArrayList<>();
        for (MapID mapID : MapSets.detailedMaps) {
            BaseMap candidate = MapSelector.getMapWithID(mapID);
            if (coveredCount(candidate, points) > 0) candidates.add(candidate);
        }
        if (candidates.isEmpty()) {
            // MapID.OSM opens when allowed; otherwise the base map stays and NO_MAP_FOUND is
            // returned.
            if (!mayOpenMap.test(MapID.OSM)) return new BestMapResult(BestMapResult.BestMapType.NO_MAP_FOUND, null);
            changeMap(MapID.OSM);
            return new BestMapResult(BestMapResult.BestMapType.COULD_OPEN_BEST_MAP, MapID.OSM);
        }
        // Negating the count puts the most covering first; ties go to the smaller getType(), then
        // to the smaller area. Two maps of one type covering all 10 points: one of 6 square
        // degrees beats one of 12.
        candidates.sort(Comparator.<BaseMap>comparingInt(m -> -coveredCount(m, points))
                .thenComparing(m -> m.getMapID().getType())
                .thenComparingDouble(BaseLayerManager::area));
        MapID best = candidates.get(0).getMapID();
        // Only the top candidate is tried; if it may not be opened, the base map stays and no
        // other candidate is used.
        if (!mayOpenMap.test(best)) {
            return new BestMapResult(BestMapResult.BestMapType.COULD_NOT_OPEN_BEST_MAP, best);
        }
        changeMap(best);
        return new BestMapResult(BestMapResult.BestMapType.COULD_OPEN_BEST_MAP, best);
    }

    private static int coveredCount(BaseMap map, FList<DBPoint> points) {
        int count = 0;
        for (DBPoint point : points) {
            if (map.coversWGS(point)) count++;
        }
        return count;
    }

    private static double area(BaseMap map) {
        WGSBounds a = map.getArea();
        // Latitude span times longitude span in degrees, used only for ranking: 2° by 3° gives 6.
        return (a.north_lat - a.south_lat) * (a.east_lon - a.west_lon);
    }
}
