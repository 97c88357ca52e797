/*
 * Holds the process-wide objects and builds each one lazily under the application lock, wiring
 * them together as they are built. The map view manager pulls in map access, the cache
 * directories, the record manager and the purchase manager, and the camera manager in turn pulls
 * in the map view manager. Preferences back most of these objects and also carry state between
 * runs. saveMapState writes the current folders, the map view state and the LIDs of the stored
 * items on the map, and loadInitialWaypointsAndRoutesIfNecessary puts those items back once per
 * run.
 */
package nl.teltevex.topogps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import nl.teltevex.topogps.cache.CacheDirectoriesManager;
import nl.teltevex.topogps.database.CurrentFolder;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.database.newfolder.FolderMetadataCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.database.newfolder.WaypointMetadataCache;
import nl.teltevex.topogps.dataimpexp.importing.DataImportManager;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.location.record.RecordManager;
import nl.teltevex.topogps.images.CameraManager;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDataManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackCache;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageRegisterers;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.MapAccess.MapAccessPreferences;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * The application: owns the app-wide objects, each created on its first get.
 */
public class TopoGPSApp extends Application {
    /** Preference keys of the LIDs of the stored routes and waypoints the map shows. */
    public static final String KEY_MAP_ROUTE_LIDS = "mapRouteLIDs";
    public static final String KEY_MAP_WAYPOINT_LIDS = "mapWaypointLIDs";

    /**
     * Wall-clock time in ms taken in onCreate; it stays 0 before onCreate runs.
     */
    private long startUpTimeInMS;
    private Preferences preferences;
    private CurrentFolder currentFolder;
    private CacheDirectoriesManager cacheDirectoriesManager;
    private MapViewManager mapViewManager;
    private CameraManager cameraManager;
    private RecordManager recordManager;
    private AppLayerDataManager appLayerDataManager;
    private NodeNetworkTrackCache nodeNetworkTrackCache;
    private MapAccess mapAccess;
    private PurchaseManager purchaseManager;
    private MapUsageRegisterers mapUsageRegisterers;
    private PositionSearchResultItem compasDirectionFromItem;
    /**
     * Set as soon as loading starts, so saveMapState never overwrites the stored LIDs with the
     * map's lists from before the initial items were added.
     */
    private boolean didLoadInitialWaypointsAndRoutes = false;

    /**
     * Works from any Context because the application context is this class; the cast throws
     * ClassCastException if the manifest names another application class.
     */
    public static TopoGPSApp getInstance(Context context) {
        return (TopoGPSApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startUpTimeInMS = System.currentTimeMillis();
        // The import manager gets the application context, which lives as long as the process,
        // rather than an activity's.
        DataImportManager.getInstance().setContext(this);
    }

    public long getStartUpTimeInMS() {
        return startUpTimeInMS;
    }

    /** The start point last chosen for a compass-direction route, kept while the app runs; null for none. */
    public PositionSearchResultItem getCompasDirectionFromItem() {
        return compasDirectionFromItem;
    }

    public void setCompasDirectionFromItem(PositionSearchResultItem item) {
        compasDirectionFromItem = item;
    }

    /**
     * Synchronized like every lazy getter here, so two threads asking at once get the same
     * instance.
     */
    public synchronized Preferences getPreferences() {
        if (preferences == null) preferences = new Preferences(this);
        return preferences;
    }

    /** The stored current folders; a folder that no longer exists is replaced by the root folder. */
    public synchronized CurrentFolder getCurrentFolder() {
        // Built once: the stored folder LIDs are checked against the route and waypoint metadata
        // caches, and the same object is handed to the import manager so imports see these
        // folders.
        if (currentFolder == null) {
            currentFolder = getPreferences().getCurrentFolder();
            currentFolder.routeFolderLID = validFolder(new RouteMetadataCache(this), currentFolder.routeFolderLID);
            currentFolder.waypointFolderLID = validFolder(new WaypointMetadataCache(this, WaypointType.NORMAL), currentFolder.waypointFolderLID);
            DataImportManager.getInstance().setCurrentFolder(currentFolder);
        }
        return currentFolder;
    }

    /**
     * Returns folderLID when the cache still has that folder, otherwise the cache's root folder
     * LID; the cache is closed on both paths, and also when the check throws.
     */
    private static int validFolder(FolderMetadataCache cache, int folderLID) {
        try {
            return cache.isValidFolderWithLID(folderLID) ? folderLID : cache.getRootFolderLID();
        } finally {
            cache.close();
        }
    }

    public synchronized CacheDirectoriesManager getCacheDirectoriesManager() {
        // Built for the stored storage type; setCacheStorageType replaces it later.
        if (cacheDirectoriesManager == null) cacheDirectoriesManager = new CacheDirectoriesManager(this, getPreferences().getCacheStorageType());
        return cacheDirectoriesManager;
    }

    /** The app's map, on the map saved at the last stop when the user may still open it. */
    public synchronized MapViewManager getMapViewManager() {
        if (mapViewManager == null) {
            // Null when no map was saved; then the default map is used, as it is when the user no
            // longer has access to the saved one.
            MapID mapID = getPreferences().getMapViewState().mapID;
            MapAccess access = getMapAccess();
            // The two access checks are method references bound to the one MapAccess instance that
            // getMapAccess returns.
            mapViewManager = new MapViewManager(this, getResources().getDisplayMetrics().density,
                    getCacheDirectoriesManager().getCacheDirectories(), access::hasAccess, access::tileAccessTable,
                    mapID != null && access.hasAccess(mapID) ? mapID : App.getDefaultMapID());
            mapViewManager.getRouteManager().setSystemOfMeasurement(getPreferences().getSystemOfMeasurement());
            // Calling other synchronized getters while holding the lock is allowed because Java
            // monitors are reentrant on the same object.
            mapViewManager.setRecordManager(getRecordManager(), getPreferences());
            // The base layer's didChangeAccess is registered with the purchase handler, so it is
            // called when purchases change.
            getPurchaseManager().getPurchasedPurchaseHandler().addListener(mapViewManager.getBaseLayerManager()::didChangeAccess);
        }
        return mapViewManager;
    }

    /** The route recorder; a recording the ending of the process broke off goes on. */
    public synchronized RecordManager getRecordManager() {
        if (recordManager == null) recordManager = new RecordManager(this);
        return recordManager;
    }

    /** Which maps and layers the user may open. */
    public synchronized MapAccess getMapAccess() {
        if (mapAccess == null) mapAccess = new MapAccess(this, new MapAccessPreferences(this));
        return mapAccess;
    }

    public synchronized PurchaseManager getPurchaseManager() {
        if (purchaseManager == null) purchaseManager = new PurchaseManager(this, getMapAccess());
        return purchaseManager;
    }

    public synchronized MapUsageRegisterers getMapUsageRegisterers() {
        // Kept under the internal files folder whatever cache storage type is chosen.
        if (mapUsageRegisterers == null) mapUsageRegisterers = new MapUsageRegisterers(getFilesDir());
        return mapUsageRegisterers;
    }

    /** The app layers' network data and which of them the map shows. */
    public synchronized AppLayerDataManager getAppLayerDataManager() {
        // The lambda calls getMapAccess on every check instead of capturing an instance.
        if (appLayerDataManager == null) appLayerDataManager = new AppLayerDataManager(this, getPreferences(), id -> getMapAccess().hasAccess(id));
        return appLayerDataManager;
    }

    public synchronized NodeNetworkTrackCache getNodeNetworkTrackCache() {
        // Asking for this first creates the app layer data manager if it does not exist yet.
        if (nodeNetworkTrackCache == null) nodeNetworkTrackCache = new NodeNetworkTrackCache(getAppLayerDataManager());
        return nodeNetworkTrackCache;
    }

    /** Photo waypoints, put on the app's map. */
    public synchronized CameraManager getCameraManager() {
        // Needs the map's waypoint manager, so asking for the camera also builds the whole map
        // view manager.
        if (cameraManager == null) cameraManager = new CameraManager(this, getMapViewManager().getWaypointManager());
        return cameraManager;
    }

    /** Stores the state to restore at the next start, with the stored routes and waypoints the map shows. */
    public void saveMapState() {
        // Only objects that are already built are saved; this never creates the folder or the map
        // just to store them.
        if (currentFolder != null) getPreferences().save(currentFolder);
        if (mapViewManager != null) getPreferences().save(mapViewManager.getState());
        // Without the initial load this run, the map lists only what was added since start, so the
        // stored LIDs are left as they were.
        if (mapViewManager == null || !didLoadInitialWaypointsAndRoutes) return;
        // Routes with NO_LID are not stored ones and could not be loaded back by LID, so they are
        // left out.
        getPreferences().setLIDs(KEY_MAP_ROUTE_LIDS, mapViewManager.getRouteManager().getRouteLIDs().filter(LID -> LID != FolderItem.NO_LID));
        // Only NORMAL waypoints that have a LID are stored; every other waypoint is left off the
        // list.
        getPreferences().setLIDs(KEY_MAP_WAYPOINT_LIDS, mapViewManager.getWaypointManager().getWaypoints()
                .filter(w -> w.waypointType == WaypointType.NORMAL && w.getLID() != FolderItem.NO_LID).map(Waypoint::getLID));
    }

    /** Once per run of the app: the stored routes and waypoints the map showed at the last stop go back on it. */
    public void loadInitialWaypointsAndRoutesIfNecessary(Activity activity) {
        if (didLoadInitialWaypointsAndRoutes) return;
        // The flag is set before any loading, so a failure partway is not retried this run, and
        // saveMapState writes whatever the map holds from then on.
        didLoadInitialWaypointsAndRoutes = true;
        MapViewManager map = getMapViewManager();
        RouteCache routes = new RouteCache(activity);
        // Each cache is closed in finally, even when a load throws.
        try {
            for (int LID : getPreferences().getLIDs(KEY_MAP_ROUTE_LIDS)) {
                Route route = routes.loadItemWithLID(LID);
                // A LID that no longer loads gives null and is skipped.
                if (route != null) map.getRouteManager().addRoute(route, false);
            }
        } finally {
            routes.close();
        }
        FList<Waypoint> waypoints = new FList<>();
        WaypointCache cache = new WaypointCache(activity);
        try {
            // addIfNotNull drops waypoints that no longer load.
            for (int LID : getPreferences().getLIDs(KEY_MAP_WAYPOINT_LIDS)) waypoints.addIfNotNull(cache.loadItemWithLID(LID));
        } finally {
            cache.close();
        }
        // All waypoints are added to the map in one call, after the cache has been closed.
        map.getWaypointManager().addWaypoints(waypoints, false);
    }

    /** Keeps the tile cache on internal (0) or external (1) storage from now on. */
    public synchronized void setCacheStorageType(int cacheStorageType) {
        // The type is stored first, so the next start builds the same directories. The manager is
        // replaced at once, and a map that already exists switches its directories. A map built
        // later reads them from the new manager. Tiles in the old directory are not moved here.
        getPreferences().setCacheStorageType(cacheStorageType);
        cacheDirectoriesManager = new CacheDirectoriesManager(this, cacheStorageType);
        if (mapViewManager != null) mapViewManager.getBaseLayerManager().setCacheDirectories(cacheDirectoriesManager.getCacheDirectories());
    }
}
