package nl.teltevex.topogps.waypoint.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.database.FolderItemCache;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.database.newfolder.WaypointMetadataCache;
import nl.teltevex.topogps.folder.FilterEditActivity;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.folder.FolderItemListActivity;
import nl.teltevex.topogps.folder.WaypointFolderSelectActivity;
import nl.teltevex.topogps.folder.filter.impl.WaypointFilterParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.positionsearch.AddWaypointPositionSearchActivity;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointManager;
import nl.teltevex.topogps.waypoint.WaypointType;
import nl.teltevex.topogps.waypoint.details.WaypointDetailsActivity;

/**
 * The waypoint list: the normal waypoints and folders; tapping a waypoint shows it on the map of
 * the screen that opened the list (centred there), tapping it again takes it off. The folder shown
 * becomes the app's current waypoint folder.
 */
public class WaypointListActivity extends FolderItemListActivity<Waypoint, WaypointFilterParameters> {

    private static final String PARAMETERS_KEY = "waypointListParameters";

    /** Handed over by startFromActivity: the map the waypoints are loaded on. */
    private static MapViewManager mapViewManager = null;

    private WaypointListActivityParameters parameters;
    private WaypointCache cache;

    public static void startFromActivity(Activity activity, MapViewManager mapViewManager, WaypointListActivityParameters parameters) {
        WaypointListActivity.mapViewManager = mapViewManager;
        activity.startActivity(new Intent(activity, WaypointListActivity.class).putExtra(PARAMETERS_KEY, parameters));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        parameters = getIntent().getParcelableExtra(PARAMETERS_KEY);
        if (parameters == null) parameters = new WaypointListActivityParameters();
        filter = new WaypointFilterParameters(parameters.filterParameters);
        filterState = parameters.initialFilterState;
        super.onCreate(savedInstanceState);
        setTitle(R.string.waypointList_title);
        setCurrentFolder(savedInstanceState == null ? parameters.initialFolderLID : app.getCurrentFolder().waypointFolderLID);
    }

    /** The add button: new waypoints from the position search, which stores them in the current folder. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.waypoint_list_add, menu);
        return true;
    }

    @Override
    protected boolean didPressMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.waypoint_list_action_add) {
            startActivity(new Intent(this, AddWaypointPositionSearchActivity.class));
            return true;
        }
        return super.didPressMenuItem(item);
    }

    @Override
    protected FolderItemCache<Waypoint> initFolderItemCache() {
        cache = new WaypointCache(this);
        return cache;
    }

    @Override
    protected void didUpdateFilterState(FilterState filterState) {
        super.didUpdateFilterState(filterState);
        if (parameters.shouldSaveFilterState) saveFilter("waypointFilterState", "waypointFilterPars", filterState);
    }

    @Override
    protected MapViewManager getMapViewManager() {
        return mapViewManager;
    }

    @Override
    protected String getShareTitle(boolean multiItem) {
        return getString(multiItem ? R.string.waypointList_shareWaypoints : R.string.waypointList_shareWaypoint);
    }

    @Override
    protected FolderItem setCurrentFolder(int folderLID) {
        cache.setCurrentFolder(folderLID);
        app.getCurrentFolder().waypointFolderLID = cache.getCurrentFolderLID();
        return cache.loadItemWithLID(cache.getCurrentFolderLID());
    }

    @Override
    protected Class<?> selectFolderClass() {
        return WaypointFolderSelectActivity.class;
    }

    @Override
    protected boolean allowSelectionMode() {
        return true;
    }

    @Override
    protected boolean allowMultipleSelection() {
        return true;
    }

    @Override
    protected boolean createNewFolderWithName(String folderName) {
        return cache.saveNewFolder(folderName);
    }

    private WaypointManager waypointManager() {
        return mapViewManager == null ? null : mapViewManager.getWaypointManager();
    }

    /** The normal waypoints on the map (route and search waypoints belong to others). */
    private FList<Waypoint> loadedWaypoints() {
        if (waypointManager() == null) return new FList<>();
        return waypointManager().getWaypoints().filter(waypoint -> waypoint.waypointType == WaypointType.NORMAL);
    }

    private boolean takeOffMap(FList<Waypoint> waypoints) {
        for (Waypoint waypoint : waypoints) waypointManager().removeWaypoint(waypoint, true);
        return !waypoints.isEmpty();
    }

    @Override
    protected boolean isLoaded(int LID) {
        return !loadedWaypoints().filter(waypoint -> waypoint.getLID() == LID).isEmpty();
    }

    @Override
    protected boolean unload(int LID) {
        return takeOffMap(loadedWaypoints().filter(waypoint -> waypoint.getLID() == LID));
    }

    @Override
    protected boolean load(int LID) {
        Waypoint waypoint = waypointManager() == null ? null : cache.loadItemWithLID(LID);
        if (waypoint == null) return false;
        waypointManager().addWaypoint(waypoint, true);
        mapViewManager.getBaseLayerManager().getMapView().zoomToWaypoint(waypoint);
        return true;
    }

    @Override
    protected boolean loadCollection(ArrayList<Integer> items) {
        if (waypointManager() == null) return false;
        FList<Waypoint> waypoints = new FList<>();
        for (int LID : items) waypoints.addIfNotNull(cache.loadItemWithLID(LID));
        waypointManager().addWaypoints(waypoints, true);
        mapViewManager.getBaseLayerManager().getMapView().zoomToWaypoints(waypoints);
        refreshAllRows();
        return !waypoints.isEmpty();
    }

    @Override
    protected boolean unloadAll() {
        return takeOffMap(loadedWaypoints());
    }

    @Override
    protected boolean remove(int LID, boolean force) {
        return cache.removeItemWithLID(LID, force);
    }

    /** Takes the waypoints that are no longer stored (also those inside removed folders) off the map. */
    @Override
    protected void didFinishRemoving() {
        WaypointMetadataCache folders = new WaypointMetadataCache(this, WaypointType.NORMAL);
        takeOffMap(loadedWaypoints().filter(waypoint -> waypoint.getLID() != FolderItem.NO_LID && folders.getParentFolderLID(waypoint.getLID()) < 0));
        folders.close();
    }

    @Override
    protected void pushFilterEditActivity() {
        FilterEditActivity.start(this, filter, FILTER_EDIT_REQUEST_ID);
    }

    @Override
    protected String getRootFolderTitle() {
        return getString(R.string.waypointList_title);
    }

    /** Folders have no details screen. */
    @Override
    protected Intent getDetailsIntentForLID(int LID) {
        Waypoint waypoint = cache.loadItemWithLID(LID);
        return waypoint == null || waypoint.isFolder() ? null : WaypointDetailsActivity.createIntent(this, waypoint);
    }

    @Override
    protected MapElementType getMapElementType() {
        return MapElementType.NORMAL_WAYPOINT;
    }
}
