/*
 * Lists the stored routes and their folders through the generic folder list base class and ties
 * that list to a map. startFromActivity parks the map view manager in a static field before
 * launching. onCreate reads the parcelled parameters, seeds the base class's filter and bar
 * settings, then opens a folder. Load and unload calls from the base class reach the map's
 * RouteManager through routeManager(), and every storage call goes to the RouteCache made in
 * initFolderItemCache. Opening a folder also records it as the app's current route folder, which a
 * recreated screen reopens.
 */
package nl.teltevex.topogps.route.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.database.FolderItemCache;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.folder.FilterEditActivity;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.folder.FolderItemListActivity;
import nl.teltevex.topogps.folder.RouteFolderSelectActivity;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteManager;
import nl.teltevex.topogps.route.details.RouteDetailsActivity;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The route list: the routes and folders of the route tree; tapping a route shows it on the map
 * of the screen that opened the list, tapping it again takes it off. The folder shown becomes the
 * app's current route folder.
 */
public class RouteListActivity extends FolderItemListActivity<Route, RouteFilterParameters> {

    /**
     * Intent extra key: startFromActivity writes the parameters under it and onCreate reads them
     * back.
     */
    private static final String PARAMETERS_KEY = "routeListParameters";

    /** Handed over by startFromActivity: the map the routes are loaded on. */
    private static MapViewManager mapViewManager = null;

    /**
     * Set in onCreate and never null afterwards, because a launch without the extra gets default
     * parameters.
     */
    private RouteListActivityParameters parameters;
    /**
     * Created in initFolderItemCache; setCurrentFolder and the storage overrides dereference it,
     * so they rely on that call having happened.
     */
    private RouteCache cache;

    public static void startFromActivity(Activity activity, MapViewManager mapViewManager, RouteListActivityParameters parameters) {
        // The map goes through a static field rather than the intent, so every instance shares it
        // and the latest call replaces it. Launching without this method leaves it null, and then
        // every map operation returns false.
        RouteListActivity.mapViewManager = mapViewManager;
        activity.startActivity(new Intent(activity, RouteListActivity.class).putExtra(PARAMETERS_KEY, parameters));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        parameters = getIntent().getParcelableExtra(PARAMETERS_KEY);
        if (parameters == null) parameters = new RouteListActivityParameters();
        // The filter starts as a copy of the given filter parameters; a non-null initial search
        // query then overrides its text.
        filter = new RouteFilterParameters(parameters.filterParameters);
        if (parameters.initialSearchQuery != null) filter.text = parameters.initialSearchQuery;
        filterState = parameters.initialFilterState;
        showBottomBar = parameters.showBottomBar;
        // These base-class fields are filled in before super.onCreate runs.
        super.onCreate(savedInstanceState);
        setTitle(R.string.routeList_title);
        // A fresh launch opens the requested initial folder. A recreated screen (saved state
        // present) reopens the app's current route folder, which setCurrentFolder updates on every
        // folder change.
        setCurrentFolder(savedInstanceState == null ? parameters.initialFolderLID : app.getCurrentFolder().routeFolderLID);
    }

    @Override
    protected FolderItemCache<Route> initFolderItemCache() {
        cache = new RouteCache(this);
        return cache;
    }

    @Override
    protected void didUpdateFilterState(FilterState filterState) {
        super.didUpdateFilterState(filterState);
        // Only in SAVE_AS_ROUTES mode is the filter persisted, under the route filter keys; other
        // modes do not save it here.
        if (parameters.filterSaveModus == RouteFilterSaveModus.SAVE_AS_ROUTES) saveFilter("routeFilterState", "routeFilterPars", filterState);
    }

    @Override
    protected MapViewManager getMapViewManager() {
        return mapViewManager;
    }

    @Override
    protected String getShareTitle(boolean multiItem) {
        return getString(multiItem ? R.string.routeList_shareRoutes : R.string.routeList_shareRoute);
    }

    @Override
    protected FolderItem setCurrentFolder(int folderLID) {
        // The folder LID is read back from the cache after setting it, so the app's current folder
        // and the returned item follow the cache's value rather than the argument.
        cache.setCurrentFolder(folderLID);
        app.getCurrentFolder().routeFolderLID = cache.getCurrentFolderLID();
        return cache.loadItemWithLID(cache.getCurrentFolderLID());
    }

    @Override
    protected Class<?> selectFolderClass() {
        return RouteFolderSelectActivity.class;
    }

    @Override
    protected boolean allowSelectionMode() {
        return parameters.allowSelectionMode;
    }

    @Override
    protected boolean allowMultipleSelection() {
        return parameters.allowMultipleSelection;
    }

    @Override
    protected boolean createNewFolderWithName(String folderName) {
        return cache.saveNewFolder(folderName);
    }

    private RouteManager routeManager() {
        // Null when no map was handed over; each map-related override checks this first and then
        // reports false.
        return mapViewManager == null ? null : mapViewManager.getRouteManager();
    }

    @Override
    protected boolean isLoaded(int LID) {
        return routeManager() != null && routeManager().getRouteLIDs().contains(LID);
    }

    @Override
    protected boolean unload(int LID) {
        return routeManager() != null && routeManager().removeRouteWithLID(LID);
    }

    @Override
    protected boolean load(int LID) {
        // The route is read from the cache only when there is a map. A missing route or a missing
        // map gives false; otherwise the route is added and the map zooms to it.
        Route route = routeManager() == null ? null : cache.loadItemWithLID(LID);
        if (route == null) return false;
        routeManager().addRoute(route);
        routeManager().zoomToRouteWithLID(LID);
        return true;
    }

    @Override
    protected boolean loadCollection(ArrayList<Integer> items) {
        if (routeManager() == null) return false;
        // Routes that cannot be read are skipped. Each found route is added with the false flag,
        // then the map zooms once to all loaded LIDs and every row is refreshed. Example: for LIDs
        // 3, 7 and 9 where 7 is missing, 3 and 9 are loaded and the result is true; if none is
        // found the result is false.
        FList<Integer> loaded = new FList<>();
        for (int LID : items) {
            Route route = cache.loadItemWithLID(LID);
            if (route == null) continue;
            routeManager().addRoute(route, false);
            loaded.add(LID);
        }
        routeManager().zoomToRoutesWithLIDs(loaded);
        refreshAllRows();
        return !loaded.isEmpty();
    }

    @Override
    protected boolean unloadAll() {
        if (routeManager() == null) return false;
        routeManager().removeAllRoutes();
        return true;
    }

    @Override
    protected boolean remove(int LID, boolean force) {
        // force is passed straight to the cache, whose result is the success reported to the base
        // class.
        return cache.removeItemWithLID(LID, force);
    }

    /** Takes the routes that are no longer stored (also those inside removed folders) off the map. */
    @Override
    protected void didFinishRemoving() {
        if (routeManager() == null) return;
        // A route counts as gone when the metadata store gives a negative parent folder LID for
        // it. NO_LID entries on the map are never checked, and the store is closed once the scan
        // is done.
        RouteMetadataCache folders = new RouteMetadataCache(this);
        for (int LID : routeManager().getRouteLIDs()) {
            if (LID != FolderItem.NO_LID && folders.getParentFolderLID(LID) < 0) routeManager().removeRouteWithLID(LID);
        }
        folders.close();
    }

    @Override
    protected void pushFilterEditActivity() {
        FilterEditActivity.start(this, filter, FILTER_EDIT_REQUEST_ID);
    }

    @Override
    protected String getRootFolderTitle() {
        return getString(R.string.routeList_title);
    }

    /** Folders too: their details show the title and description. */
    @Override
    protected Intent getDetailsIntentForLID(int LID) {
        return RouteDetailsActivity.createIntent(this, LID);
    }

    @Override
    protected MapElementType getMapElementType() {
        return MapElementType.ROUTE;
    }
}
