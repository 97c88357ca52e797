package nl.teltevex.topogps;

import android.app.Application;
import android.content.Context;

import nl.teltevex.topogps.cache.CacheDirectoriesManager;
import nl.teltevex.topogps.database.CurrentFolder;
import nl.teltevex.topogps.database.newfolder.FolderMetadataCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.database.newfolder.WaypointMetadataCache;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * The application: owns the app-wide objects, each created on its first get.
 */
public class TopoGPSApp extends Application {

    private long startUpTimeInMS;
    private Preferences preferences;
    private CurrentFolder currentFolder;
    private CacheDirectoriesManager cacheDirectoriesManager;
    private MapViewManager mapViewManager;

    public static TopoGPSApp getInstance(Context context) {
        return (TopoGPSApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startUpTimeInMS = System.currentTimeMillis();
    }

    public long getStartUpTimeInMS() {
        return startUpTimeInMS;
    }

    public synchronized Preferences getPreferences() {
        if (preferences == null) preferences = new Preferences(this);
        return preferences;
    }

    /** The stored current folders; a folder that no longer exists is replaced by the root folder. */
    public synchronized CurrentFolder getCurrentFolder() {
        if (currentFolder == null) {
            currentFolder = getPreferences().getCurrentFolder();
            currentFolder.routeFolderLID = validFolder(new RouteMetadataCache(this), currentFolder.routeFolderLID);
            currentFolder.waypointFolderLID = validFolder(new WaypointMetadataCache(this, WaypointType.NORMAL), currentFolder.waypointFolderLID);
        }
        return currentFolder;
    }

    private static int validFolder(FolderMetadataCache cache, int folderLID) {
        try {
            return cache.isValidFolderWithLID(folderLID) ? folderLID : cache.getRootFolderLID();
        } finally {
            cache.close();
        }
    }

    public synchronized CacheDirectoriesManager getCacheDirectoriesManager() {
        if (cacheDirectoriesManager == null) cacheDirectoriesManager = new CacheDirectoriesManager(this, getPreferences().getCacheStorageType());
        return cacheDirectoriesManager;
    }

    /** The app's map, on the map saved at the last stop when the user may still open it. */
    public synchronized MapViewManager getMapViewManager() {
        if (mapViewManager == null) {
            MapID mapID = getPreferences().getMapViewState().mapID;
            mapViewManager = new MapViewManager(this, getResources().getDisplayMetrics().density,
                    getCacheDirectoriesManager().getCacheDirectories(), TopoGPSApp::mayOpenMap,
                    mapID != null && mayOpenMap(mapID) ? mapID : App.getDefaultMapID());
            mapViewManager.getRouteManager().setSystemOfMeasurement(getPreferences().getSystemOfMeasurement());
        }
        return mapViewManager;
    }

    /** Until the map access is in place: the maps a fresh install may open (never CH_TOPO). */
    private static boolean mayOpenMap(MapID mapID) {
        return (mapID == App.getDefaultMapID() && mapID != MapID.CH_TOPO)
                || MapSets.tileBuyMaps.contains(mapID) || MapSets.regionBuyMaps.contains(mapID);
    }

    /** Stores the state to restore at the next start. */
    public void saveMapState() {
        if (currentFolder != null) getPreferences().save(currentFolder);
        if (mapViewManager != null) getPreferences().save(mapViewManager.getState());
    }
}
