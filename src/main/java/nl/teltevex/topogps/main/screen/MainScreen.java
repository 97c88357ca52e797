/*
 * Assembles the main screen and keeps its add-ons in step with the map. The constructor moves the
 * app-owned map view container to the bottom of the root, builds the add-ons and overlay elements,
 * routes all buttons to one listener and registers with the recorder, the route planner, the tile
 * loader and the container. destroy undoes each of these registrations, so any registration added
 * here needs a matching removal there. Map movements and tile arrivals feed a debounced
 * cache-percentage update on the main thread. Offsets set through setOffsets are kept so that the
 * add-ons can be laid out again whenever the dashboard's height changes.
 */
package nl.teltevex.topogps.main.screen;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.dataimpexp.importing.ProgressBarManager;
import nl.teltevex.topogps.images.CameraManager;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.provider.LocationPermissionsManager;
import nl.teltevex.topogps.location.record.RecordManager;
import nl.teltevex.topogps.location.record.RecordManagerListener;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanel;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;
import nl.teltevex.topogps.main.screen.addons.menu.Menu;
import nl.teltevex.topogps.main.screen.addons.menu.MenuState;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.MapViewAddOns;
import nl.teltevex.topogps.mapviewmanager.MapViewContainer;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackCache;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.mapview.MapScrollView;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.PointsPixels;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.routeplanner.RoutePlanner;
import nl.teltevex.topogps.tools.ViewTools;

/**
 * The main screen on the root layout: the map view container under the map's add-ons (scale,
 * north arrow, copyright and cache labels) and the overlays (menu, dashboard, planner). Its
 * buttons go to one MainScreenButtonListener. It keeps the dashboard's panels up to date with the
 * position, the distance to go along the followed route and the recording.
 */
public class MainScreen implements ExtendedLocationListener, RecordManagerListener, MapScrollView.MapScrollViewListener,
        RoutePlanner.Listener {
    /**
     * This is the debounce window: a burst of map or tile events within it leads to one
     * computation.
     */
    private static final long CACHE_UPDATE_DELAY_IN_MS = 500;

    private final Preferences preferences;
    private final MapViewManager mapViewManager;
    private final RecordManager recordManager;
    private final PointsPixels pointsPixels;
    private final MapViewContainer mapViewContainer;
    private final MapViewAddOns mapViewAddOns;
    private final MainScreenElements elements;
    private final LocationPermissionsManager locationPermissionsManager = new LocationPermissionsManager();
    private final MainScreenButtonListener buttonListener;
    private final ProgressBarManager progressBarManager = new ProgressBarManager();
    /**
     * Bound to the main looper, so cacheUpdater always runs on the UI thread, whatever thread
     * scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending update by identity.
     */
    private final Runnable cacheUpdater = this::updateCachePercentage;
    private MapView mapView = null;
    private FormatSystemOfMeasurement systemOfMeasurement;
    /**
     * Kept so that layoutAddOns can run again when the dashboard height changes, without new
     * insets arriving.
     */
    private int leftOffset, rightOffset, topOffset, bottomOffset;

    public MainScreen(FixedLayout root, float pixelDensity, DashboardPanel.Modus dashboardPanelModus, Preferences preferences,
                      LocationServiceConnector locationServiceConnector, MapViewManager mapViewManager, PurchaseManager purchaseManager,
                      RecordManager recordManager, CameraManager cameraManager, NodeNetworkTrackCache nodeNetworkTrackCache,
                      DisplayCoordinates displayCoordinates) {
        this.preferences = preferences;
        this.mapViewManager = mapViewManager;
        this.recordManager = recordManager;
        this.pointsPixels = new PointsPixels(pixelDensity);
        this.systemOfMeasurement = preferences.getSystemOfMeasurement();

        // The container outlives the screen (it belongs to the app's map): it leaves an earlier screen first.
        mapViewContainer = mapViewManager.getMapViewContainer();
        // A view that still has a parent cannot be added again, so the container is detached from
        // any earlier screen first.
        ViewTools.removeFromParent(mapViewContainer);
        // Index 0 puts the map under every view added to the root afterwards.
        root.addView(mapViewContainer, 0, new FixedLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
        mapViewAddOns = new MapViewAddOns(root.getContext(), root, pixelDensity, systemOfMeasurement);
        elements = new MainScreenElements(root, preferences, pixelDensity, mapViewManager, dashboardPanelModus, displayCoordinates);
        progressBarManager.setProgressBar(elements.getImportProgressBar());

        buttonListener = new MainScreenButtonListener(mapViewManager, elements, locationServiceConnector, purchaseManager,
                recordManager, cameraManager, locationPermissionsManager);
        elements.getMenu().setTopoButtonListener(buttonListener);
        elements.getDashboard().setTopoButtonListener(buttonListener);
        elements.getPlannerCopyrightLabel().setTopoButtonListener(buttonListener);
        mapViewAddOns.setTopoButtonListener(buttonListener);
        // The cache label starts with no value until the first debounced computation.
        mapViewAddOns.setCachePercentage(null);

        // The layout listener follows map views that the container creates later; the direct call
        // picks up the current one.
        mapViewContainer.setLayoutListener(this::setMapView);
        setMapView(mapViewContainer.getMapView());
        // While the tile purchase layer is active, the dashboard swaps its controller view for the
        // purchase view.
        mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().setActiveListener(active -> elements.getDashboard()
                .setModus(active ? Dashboard.DashboardModus.TILE_PURCHASE : Dashboard.DashboardModus.NORMAL));
        recordManager.addListener(this);
        mapViewManager.getRoutePlanner().addListener(this);
        mapViewManager.getBaseLayerManager().setTileListener(this::scheduleCacheUpdate);
        updateRecordPanel();
    }

    public void setParentActivity(Activity activity) {
        // The cast throws a ClassCastException for an activity that is not a FragmentActivity.
        buttonListener.setParentActivity((FragmentActivity) activity);
    }

    public MainScreenElements getElements() {
        return elements;
    }

    public LocationPermissionsManager getLocationPermissionsManager() {
        return locationPermissionsManager;
    }

    public ProgressBarManager getProgressBarManager() {
        return progressBarManager;
    }

    public MainScreenState getState() {
        MainScreenState state = new MainScreenState();
        MenuState menuState = elements.getMenu().getState();
        // A menu still opening is saved as open; any other state, including closing, is saved as
        // closed.
        state.menuState = menuState == MenuState.OPEN || menuState == MenuState.OPENING ? MenuState.OPEN : MenuState.CLOSED;
        state.dashboardPanelIndex = panelManager().getPanelIndex();
        return state;
    }

    public void setState(MainScreenState state) {
        Menu menu = elements.getMenu();
        // Any state other than CLOSED opens the menu.
        if (state.menuState == MenuState.CLOSED) menu.close(); else menu.open();
        panelManager().setPanel(state.dashboardPanelIndex);
    }

    /** Insets of the system bars: the overlays stay inside them, the add-ons also clear the menu strip and the dashboard. */
    public void setOffsets(int leftOffset, int rightOffset, int topOffset, int bottomOffset) {
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        elements.setOffsets(leftOffset, rightOffset, topOffset, bottomOffset);
        layoutAddOns();
    }

    private void layoutAddOns() {
        // The add-ons keep 52 points, converted to pixels, below the top inset for the menu strip,
        // and the current dashboard height above the bottom inset.
        mapViewAddOns.setOffsets(leftOffset, rightOffset, topOffset + pointsPixels.pixels(52), bottomOffset + elements.getDashboardHeight());
    }

    /** The screen shows again: settings changed meanwhile take effect, the overlays lie on top. */
    public void screenWillAppear() {
        FormatSystemOfMeasurement systemOfMeasurement = preferences.getSystemOfMeasurement();
        // Compared by identity, so the dependent views are refreshed only when the preference
        // really changed while the screen was away.
        if (systemOfMeasurement != this.systemOfMeasurement) {
            this.systemOfMeasurement = systemOfMeasurement;
            elements.getDashboard().getControllerView().setSystemOfMeasurement(systemOfMeasurement);
            mapViewAddOns.getMapScale().setSystemOfMeasurement(systemOfMeasurement);
            mapViewManager.getRouteManager().setSystemOfMeasurement(systemOfMeasurement);
            // Run again so that the route plan view shows the plan in the new system of
            // measurement.
            elements.getRoutePlanView().routePlannerDidChange(mapViewManager.getRoutePlanner());
        }
        panelManager().applyChosenCoordinateFormat();
        elements.updateDashboardLayout();
        layoutAddOns();
        // The add-ons go to the front first and the elements after them, so the overlays end up
        // above the add-ons.
        mapViewAddOns.bringToFront();
        elements.bringToFront();
        updateRecordPanel();
        updateAddOns();
    }

    public void destroy() {
        // Cancels a pending cache update so it cannot run after the screen is gone; the following
        // lines undo the constructor's registrations.
        handler.removeCallbacks(cacheUpdater);
        recordManager.removeListener(this);
        mapViewManager.getRoutePlanner().removeListener(this);
        mapViewManager.getBaseLayerManager().setTileListener(null);
        if (mapView != null) mapView.removeMapScrollViewListener(this);
        mapViewContainer.setLayoutListener(null);
        mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().setActiveListener(null);
        ViewTools.removeFromParent(mapViewContainer);
        elements.destroy();
    }

    private DashboardPanelManager panelManager() {
        return elements.getDashboard().getControllerView().getDashboardPanelManager();
    }

    /** Follows the container's map view: a change of map brings a new one. */
    private void setMapView(MapView mapView) {
        // A null view or the current one is ignored, so this screen never registers twice with the
        // same map view.
        if (mapView == null || mapView == this.mapView) return;
        if (this.mapView != null) this.mapView.removeMapScrollViewListener(this);
        this.mapView = mapView;
        mapView.addMapScrollViewListener(this);
        // The elements tell the map view how much of the screen the overlays cover.
        mapView.setScreenCoverHeightsProvider(elements);
        updateAddOns();
    }

    private void updateAddOns() {
        if (mapView == null) return;
        mapViewAddOns.setMapCopyright(mapView.getMap().getCopyright(mapView.getZoomLevel(), false));
        mapViewAddOns.getMapScale().update(mapView);
        mapViewAddOns.getNorthArrow().setMapRotation((float) mapView.getTrueNorthAngleAtCenterInDegreesRelativeToScreenTop());
        scheduleCacheUpdate();
    }

    /** The cache label follows 0.5 s after the map last moved or a tile last arrived. */
    private void scheduleCacheUpdate() {
        // Removing the pending post before posting again means only the last event within 0.5 s
        // triggers the computation.
        handler.removeCallbacks(cacheUpdater);
        handler.postDelayed(cacheUpdater, CACHE_UPDATE_DELAY_IN_MS);
    }

    /** The share of the visible tiles of the current level that are in the tile cache. */
    private void updateCachePercentage() {
        Cache cache = mapViewManager.getBaseLayerManager().getBaseLayerCache();
        // With no map view, no cache or a map view not yet laid out (width 0), the label is left
        // without a value.
        if (mapView == null || cache == null || mapView.getWidth() == 0) {
            mapViewAddOns.setCachePercentage(null);
            return;
        }
        BaseMap map = mapView.getMap();
        MapLayerParameters layer = map.getLayerParameters();
        int level = mapView.getZoomLevel();
        DBRect area = mapView.getXYBounds();
        // One tile at this level spans tileWidth times 2^level base units. For example, with a
        // tileWidth of 256 at level 3, one column is 2048 units wide.
        double width = (double) layer.tileWidth * (1 << level), height = (double) layer.tileHeight * (1 << level);
        // The visible edges are divided by the tile size and floored, then clamped to the level's
        // grid. For example, a left edge at 5000 with a tile width of 2048 gives column 2. With
        // 1000 base columns at level 3, the last column is (1000 >> 3) - 1 = 124.
        int fromCol = Math.max(0, (int) Math.floor(area.left / width));
        int toCol = Math.min((layer.numberOfBaseLevelCols >> level) - 1, (int) Math.floor(area.right / width));
        int fromRow = Math.max(0, (int) Math.floor(area.top / height));
        int toRow = Math.min((layer.numberOfBaseLevelRows >> level) - 1, (int) Math.floor(area.bottom / height));
        // An empty range means the view lies wholly outside the map's tile grid.
        if (fromCol > toCol || fromRow > toRow) {
            mapViewAddOns.setCachePercentage(null);
            return;
        }
        // Only the tiles the map may show count, as on the cache screen.
        BaseLayerManager baseLayerManager = mapViewManager.getBaseLayerManager();
        // Only cached tiles that the base layer may show are counted, so that cached and total are
        // counted over the same set of tiles.
        int total = baseLayerManager.numberOfTilesItMayShow(level, fromCol, toCol, fromRow, toRow), cached = 0;
        for (long[] tile : cache.cachedTiles(level, fromCol, toCol, fromRow, toRow)) {
            if (baseLayerManager.mayShow((int) tile[0], (int) tile[1], level)) cached++;
        }
        // For example, 12 counted tiles out of a total of 16 give 0.75. A total of 0 reports 1
        // instead of dividing by zero.
        mapViewAddOns.setCachePercentage(total == 0 ? 1f : cached / (float) total);
    }

    private void updateRecordPanel() {
        Route recording = recordManager.getRoute();
        if (recording == null) {
            // NaN is passed for both time and distance when nothing is being recorded.
            panelManager().setRecordTime(Double.NaN);
            panelManager().setRecordDistance(Double.NaN);
            return;
        }
        // Elapsed seconds since the recording was created; for example, a recording created 90,000
        // ms ago gives 90.0.
        panelManager().setRecordTime((System.currentTimeMillis() - recording.getCreationDate().getTime()) / 1000.0);
        panelManager().setRecordDistance(recording.getTracks().computeLengthInKM());
    }

    // ---- Listeners

    @Override
    public void onLocationChanged(ExtendedLocation location) {
        panelManager().setPositionWGS(location.getPositionWGS());
        // The distance still to go along the followed route is refreshed on every fix, together
        // with the position.
        panelManager().setRouteDistance(mapViewManager.getPositionManager().getToGoDistanceManager().getToGoDistanceInKM());
    }

    @Override
    public void didDetectBackgroundRecordingProblem() {
    }

    @Override
    public void recordManagerDidUpdate(RecordManager recordManager) {
        updateRecordPanel();
    }

    /** The plan's junction list (filled by the route plan view) changes the dashboard's height. */
    @Override
    public void routePlannerDidChange(RoutePlanner planner) {
        elements.updateDashboardLayout();
        layoutAddOns();
    }

    @Override
    public void mapScrollViewDidChangeViewport(MapScrollView mapScrollView) {
        updateAddOns();
    }

    @Override
    public void mapScrollViewDidClear(MapScrollView mapScrollView) {
        // A cleared map view cancels the pending cache update; the next resume or viewport change
        // schedules a new one.
        handler.removeCallbacks(cacheUpdater);
    }

    @Override
    public void mapScrollViewDidResume(MapScrollView mapScrollView) {
        updateAddOns();
    }
}
