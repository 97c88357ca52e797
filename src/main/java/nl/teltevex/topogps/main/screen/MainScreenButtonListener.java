/*
 * Turns the numeric ids of the main screen's topo buttons into actions: opening list, search,
 * store, layer, cache and settings screens, switching recording, the route planner and
 * tile-purchase mode, and centering or fitting the map. Clicks and long clicks are dropped while
 * no activity has been given through setParentActivity. onTopoButtonClicked switches on the id and
 * hands off to private helpers, which read the shared MapViewManager, LocationServiceManager and
 * RecordManager. Several actions first ask the base layer manager to switch to the best map, and
 * when that map cannot be opened they start the map store with the suggested map id instead of
 * zooming.
 */
package nl.teltevex.topogps.main.screen;

import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.cache.CacheActivity;
import nl.teltevex.topogps.images.CameraManager;
import nl.teltevex.topogps.location.CenterButtonManager;
import nl.teltevex.topogps.location.PositionActivity;
import nl.teltevex.topogps.location.compass.CompassCalibrationActivity;
import nl.teltevex.topogps.location.manager.LocationServiceManager;
import nl.teltevex.topogps.location.provider.LocationPermissionsManager;
import nl.teltevex.topogps.location.record.RecordManager;
import nl.teltevex.topogps.location.record.RecordManagerInterface;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.mapinfo.MapInfoActivity;
import nl.teltevex.topogps.mapviewmanager.BestMapResult;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.activity.LayerActivity;
import nl.teltevex.topogps.mapviewmanager.layers.purchase.TilePurchaseLayer;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.positionsearch.PositionSearchActivity;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;
import nl.teltevex.topogps.purchase.store.MapBuyActivity;
import nl.teltevex.topogps.purchase.store.MapSelectorActivity;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.list.RouteFilterSaveModus;
import nl.teltevex.topogps.route.list.RouteListActivity;
import nl.teltevex.topogps.route.list.RouteListActivityParameters;
import nl.teltevex.topogps.settings.MiscActivity;
import nl.teltevex.topogps.tools.ActivityTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.list.WaypointListActivity;
import nl.teltevex.topogps.waypoint.list.WaypointListActivityParameters;

public class MainScreenButtonListener implements TopoButtonListener{

    private final MapViewManager mapViewManager;
    private final PurchaseManager purchaseManager;
    private final LocationServiceManager locationServiceManager;
    private final RecordManager recordManager;
    private final CameraManager cameraManager;
    /**
     * Built in the constructor around recordManager and used only by id 100 to change the
     * recording state.
     */
    private final RecordManagerInterface  recordManagerInterface;
    private final MainScreenElements elements;
    private final LocationPermissionsManager locationPermissionsManager;
    /**
     * Its state (NORMAL, ROTATE, ...) decides whether id 100 also presses center and whether a
     * center press offers compass calibration.
     */
    private final CenterButtonManager centerButtonManager;

    /**
     * Stays null until setParentActivity is called, and every path that opens a screen or shows UI
     * checks it first.
     */
    private FragmentActivity parentActivity = null;
    /**
     * One-shot flag: checkSettings runs at most once per listener, on the first call that finds
     * the location permission granted.
     */
    private boolean didCheckLocationServiceSettings = false;

    public MainScreenButtonListener(MapViewManager mapViewManager,
                                    MainScreenElements elements,
                                    LocationServiceManager locationServiceManager,
                                    PurchaseManager purchaseManager,
                                    RecordManager recordManager,
                                    CameraManager cameraManager,
                                    LocationPermissionsManager locationPermissionsManager){
        super();
        this.mapViewManager = mapViewManager;
        this.purchaseManager = purchaseManager;
        this.locationServiceManager = locationServiceManager;
        this.recordManager = recordManager;
        this.cameraManager = cameraManager;
        this.recordManagerInterface = new RecordManagerInterface(recordManager);
        this.elements = elements;
        this.locationPermissionsManager = locationPermissionsManager;
        // Uses the dashboard from elements, so elements must already hold its dashboard when this
        // listener is built.
        this.centerButtonManager = new CenterButtonManager(elements.getDashboard(),mapViewManager.getPositionManager());
    }

    /**
     * Passing null makes later clicks and long clicks do nothing.
     */
    public void setParentActivity(FragmentActivity parentActivity){
        this.parentActivity = parentActivity;
    }

    @Override
    public void onTopoButtonClicked(int buttonId) {
        if(parentActivity == null){
            return;
        }
        // Ids with no case here, such as 6, 8, 9 or 103, reach default and are ignored.
        switch (buttonId) {
            case 0:{
                centerButtonPushed();
                break;
            }
            case 1:{
                didPushRouteButton();
                break;
            }
            case 2:
                // The store gets the last known GPS position, which can be null as
                // centerButtonPushed shows, and the map view's current center, both in WGS
                // coordinates.
                DBPoint positionWGS = locationServiceManager.getLastKnownPositionWGS();
                MapSelectorActivity.start(parentActivity, positionWGS, mapViewManager.getBaseLayerManager().getMapView().getWGSCenter());
                break;
            case 3:{
                startWaypointListActivity();
                break;
            }
            case 4:{
                ActivityTools.start(PositionSearchActivity.class, parentActivity);
                break;
            }
            case 5:{
                // Turns the planner on in place and opens no screen.
                mapViewManager.getRoutePlanner().setActive(true);
                break;
            }
            case 7:{
                startCamera();
                break;
            }
            case 10:{
                ActivityTools.start(CacheActivity.class, parentActivity);
                break;
            }
            case 11:{
                MapInfoActivity.start(parentActivity, mapViewManager);
                break;
            }
            case 12:
                ActivityTools.start(MiscActivity.class, parentActivity);
                break;
            case 13:{
                DBPoint loc = locationServiceManager.getLastKnownPositionWGS();
                LayerActivity.start(parentActivity, loc, mapViewManager.getBaseLayerManager().getMapView().getWGSCenter());
                break;
            }
            case 100:
                // Changes the record state with the flag true. If the center button is still
                // NORMAL it then runs the full center-press path, including the permission check,
                // so the map starts following the position.
                recordManagerInterface.changeRecordManagerState(parentActivity,true);
                if(centerButtonManager.getCenterButtonState() == CenterButtonManager.CenterButtonState.NORMAL) {
                    centerButtonPushed();
                }
                break;
            case 101:
                didPushRouteDistanceButton();
                break;
            case 102:
                didPushRecordDistanceButton();
                break;
            case 300: {
                // Starts buying the tiles selected in the base layer manager's purchase layer.
                purchaseManager.getPurchaseInitiator().getTilePurchaseInitiator().initiatePurchaseOfTiles(mapViewManager.getBaseLayerManager(), parentActivity);
                break;
            }
            case 301:{
                // Cancels tile selection. The layer getter can return null, so the selection is
                // cleared only when a layer exists, and the manager is switched off and the
                // dashboard put back to NORMAL either way.
                TilePurchaseLayer tilePurchaseLayer = mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().getTilePurchaseLayer();
                if(tilePurchaseLayer != null){
                    tilePurchaseLayer.clearSelectedTable();
                }
                mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().setActive(false);
                elements.getDashboard().setModus(Dashboard.DashboardModus.NORMAL);
                break;
            }
            case 302:{
                // Opens the buy screen for the current base map, in the order that the dashboard's
                // purchase view prefers.
                MapBuyActivity.MapBuyActivityOrder preferredOrder = elements.getDashboard().getPurchaseView().getPreferredMapBuyActivityOrder();
                MapBuyActivity.start(parentActivity, mapViewManager.getBaseLayerManager().getBaseLayerMapID(), preferredOrder);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onTopoButtonLongClicked(int buttonId) {
        if(parentActivity == null){
            return;
        }
        // Only id 0, the center button, has a long-click action: it opens the position screen.
        if(buttonId == 0) {
            ActivityTools.start(PositionActivity.class, parentActivity);
        }
    }

    private void showNextScreenshot(){

    }

    private void didPushRouteButton(){
        startRouteListActivity();
    }

    private void startWaypointListActivity(){
        if(parentActivity == null){
            return;
        }
        // Opens the waypoint list in the current waypoint folder, with the filter state stored
        // under "waypointFilterState" and the saved waypoint filter parameters.
        // shouldSaveFilterState is set so the list may write the state back.
        Preferences preferences = TopoGPSApp.getInstance(parentActivity).getPreferences();

        WaypointListActivityParameters parameters = new WaypointListActivityParameters();
        parameters.initialFilterState = preferences.getFilterState("waypointFilterState");
        parameters.shouldSaveFilterState = true;
        parameters.initialFolderLID = TopoGPSApp.getInstance(parentActivity).getCurrentFolder().waypointFolderLID;
        parameters.filterParameters = preferences.getWaypointFilterParameters();
        WaypointListActivity.startFromActivity(parentActivity, mapViewManager, parameters);
    }

    private void startRouteListActivity(){
        if(parentActivity == null){
            return;
        }
        RouteListActivityParameters parameters = new RouteListActivityParameters();
        // Same setup as the waypoint list, but with the route folder, the "routeFilterState" and
        // "routeFilterPars" preference keys, and SAVE_AS_ROUTES as the filter save mode.
        parameters.initialFolderLID = TopoGPSApp.getInstance(parentActivity).getCurrentFolder().routeFolderLID;
        parameters.initialFilterState = TopoGPSApp.getInstance(parentActivity).getPreferences().getFilterState("routeFilterState");
        parameters.filterParameters = TopoGPSApp.getInstance(parentActivity).getPreferences().getRouteFilterParameters("routeFilterPars");
        parameters.filterSaveModus = RouteFilterSaveModus.SAVE_AS_ROUTES;
        RouteListActivity.startFromActivity(parentActivity,mapViewManager,parameters);
    }

    private void askToSetLocationPermissionCorrectlyIfNecessary(){
        if(parentActivity == null){
            return;
        }
        locationPermissionsManager.showLocationPermissionDialog(parentActivity);
    }

    /**
     *
     * @return false if the location permission is missing, true otherwise.
     */
    private boolean checkLocationSettings(){
        // With no activity there is nothing to ask, so it reports true and the caller continues.
        if(parentActivity == null){
            return true;
        }
        // A missing permission shows the permission dialog and returns false, which ends a center
        // press there.
        if(!LocationPermissionsManager.hasPermission(parentActivity)){
            askToSetLocationPermissionCorrectlyIfNecessary();
            return false;
        }
        if(!didCheckLocationServiceSettings){
            locationServiceManager.checkSettings(parentActivity);
            didCheckLocationServiceSettings = true;
        }
        return true;
    }

    /**
     * Order matters: permission check, then a position fix, then the best-map switch, and only
     * then the center button manager steps its state. Each early return leaves the center button
     * state unchanged.
     */
    private void centerButtonPushed(){
        if(!this.checkLocationSettings()){
            return;
        }
        DBPoint lastKnownPositionWGS = this.locationServiceManager.getLastKnownPositionWGS();
        // No fix yet: it shows a centered short toast with the "location_determine" text and
        // stops.
        if(lastKnownPositionWGS == null){
            if(this.parentActivity == null){
                return;
            }
            Toast toast = Toast.makeText(this.parentActivity, this.parentActivity.getText(R.string.location_determine), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // When the best map for the position can't be opened, the store is started for the
        // suggested map. Only with an activity does it return early; otherwise the press still
        // reaches the center button manager.
        BestMapResult result = this.mapViewManager.getBaseLayerManager().changeToBestMap(lastKnownPositionWGS);
        if(result.getType() == BestMapResult.BestMapType.COULD_NOT_OPEN_BEST_MAP){
            if(this.parentActivity != null){
                MapBuyActivity.start(parentActivity, result.getSuggestedMapID(), mapViewManager);
                return;
            }
        }
        this.centerButtonManager.centerButtonPushed();

        // The state is read after the step above, so the calibration popup appears on the press
        // that moves into ROTATE, and only if the compass asks for it.
        if(this.centerButtonManager.getCenterButtonState() == CenterButtonManager.CenterButtonState.ROTATE && this.locationServiceManager.getCompass().shouldShowCompassCalibrationPopup()){
            if(this.parentActivity == null){
                return;
            }
            CompassCalibrationActivity.showCompassCalibrationPopup(this.parentActivity);
            return;
        }
    }

    /**
     * Picks what the route distance button fits. If the planner is active or the to-go route is
     * the planned one, only the planner route is used. Otherwise the to-go route's LID is used
     * when there is one, e.g. LID 7 fits just route 7, and with no LID (-1) all loaded routes plus
     * the planner route are used.
     */
    private void didPushRouteDistanceButton(){
        boolean plannerIsActive = mapViewManager.getRoutePlanner().isActive();
        boolean toGoDistanceRouteIsPlanned = mapViewManager.getPositionManager().getToGoDistanceManager().currentRouteIsPlanned();
        if(plannerIsActive || toGoDistanceRouteIsPlanned){
            changeMapAndZoomToLoadedRoutes(true, -1);
        } else {
            Integer routeLID = mapViewManager.getPositionManager().getToGoDistanceManager().getCurrentRouteLID();
            if (routeLID != null){
                changeMapAndZoomToLoadedRoutes(false, routeLID);
            } else {
                changeMapAndZoomToLoadedRoutes(false, -1);
            }
        }
    }


    /**
     * Changes to the best map for the given routes and zooms to them.
     *
     * @param plannedRouteOnlyMode only use the route of the route planner
     * @param initialRouteLID when positive, only use the loaded route with this LID
     */
    private void changeMapAndZoomToLoadedRoutes(boolean plannedRouteOnlyMode, int initialRouteLID){
        // Stays the fresh list only in planner-only mode; the other branch replaces it with the
        // route manager's routes.
        FList<Route> loadedRoutes = new FList<>();
        // The planner route is wrapped in a new Route and given the unique id "r" before joining
        // the list.
        Route plannerRoute = new Route(mapViewManager.getRoutePlanner().getRoute());
        plannerRoute.setUniqueID("r");
        if(plannedRouteOnlyMode){
            loadedRoutes.add(plannerRoute);
        } else {
            loadedRoutes = mapViewManager.getRouteManager().getRoutes();
            // Only a LID above zero counts, so 0 and -1 both take the all-routes branch. Filtering
            // by LID leaves out the planner route.
            if(initialRouteLID > 0){
                loadedRoutes = loadedRoutes.filter(element -> element.getLID() == initialRouteLID);
            } else {
                loadedRoutes.add(plannerRoute);
            }
        }
        BestMapResult result = mapViewManager.getBaseLayerManager().changeToBestMapForRoutes(loadedRoutes);
        switch (result.getType()) {
            case COULD_OPEN_BEST_MAP:
                // The zoom target follows the same choice: one route by LID, else the planner
                // route, else all loaded routes together with the planner's bounding box.
                if(initialRouteLID > 0){
                    mapViewManager.getRouteManager().zoomToRouteWithLID(initialRouteLID);
                } else if(plannedRouteOnlyMode) {
                    mapViewManager.getRoutePlanner().zoomToRoute();
                } else {
                    mapViewManager.getRouteManager().zoomToLoadedRoutes(mapViewManager.getRoutePlanner().getXYBoundingBox());
                }
                break;
            case COULD_NOT_OPEN_BEST_MAP:
                if (parentActivity == null) {
                    return;
                }
                // The store receives the LIDs of all loaded routes, even when only one route was
                // filtered above.
                FList<Integer> routeLIDs = mapViewManager.getRouteManager().getRouteLIDs();
                MapBuyActivity.startWithRouteLIDs(parentActivity, result.getSuggestedMapID(), routeLIDs);
                break;
            default:
                break;
        }
    }

    /**
     * Switches to the best map for the route being recorded and then zooms to it if possible;
     * otherwise, given an activity, it opens the store for the suggested map.
     */
    private void didPushRecordDistanceButton(){
        Route recordedRoute = recordManager.getRoute();
        BestMapResult result = mapViewManager.getBaseLayerManager().changeToBestMapForRoute(recordedRoute);
        switch (result.getType()){
            case COULD_OPEN_BEST_MAP:
                mapViewManager.zoomToRecordedRouteIfPossible();
                break;
            case COULD_NOT_OPEN_BEST_MAP:
                if(parentActivity != null){
                    MapBuyActivity.start(parentActivity, result.getSuggestedMapID(),mapViewManager);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Also called from outside this class. It hands the camera manager the last known location
     * along with the activity.
     */
    public void startCamera(){
        if(parentActivity == null){
            return;
        }
        cameraManager.start(parentActivity, locationServiceManager.getLastKnownLocation());
    }

}
