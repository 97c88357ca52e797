/*
 * Drives MainActivity under Robolectric against a LocalServer started for each test on an empty
 * temporary folder, with AppServer pointed at it before the test and cleared after. Every test
 * first calls start(), which sets up the activity, idles the main looper and records the
 * controller and app that the helpers read, so no helper works before start(). Buttons are pressed
 * through click() by title, and gestures are sent as raw MotionEvents. Screens that get opened are
 * mostly checked by reading the shadow's queue of started intents, without launching them.
 */
package nl.teltevex.topogps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.Predicate;

import be.rdzl.topo.gps.R;
import localserver.LocalServer;
import nl.teltevex.topogps.cache.CacheActivity;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportService;
import nl.teltevex.topogps.location.service.LocationTestSupport;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;
import nl.teltevex.topogps.main.screen.addons.menu.Menu;
import nl.teltevex.topogps.main.screen.addons.menu.MenuState;
import nl.teltevex.topogps.mapaddons.MapLabel;
import nl.teltevex.topogps.mapaddons.TopoButton;
import nl.teltevex.topogps.mapinfo.MapInfoActivity;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.activity.LayerActivity;
import nl.teltevex.topogps.mapviewmanager.layers.purchase.TilePurchaseLayer;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.AppServer;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.positionsearch.PositionSearchActivity;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.store.MapBuyActivity;
import nl.teltevex.topogps.purchase.store.MapStoreActivitiesTest;
import nl.teltevex.topogps.purchase.store.MapSelectorActivity;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.profile.RecordedRouteProfileActivity;
import nl.teltevex.topogps.routeplanner.RoutePlanner;
import nl.teltevex.topogps.route.list.RouteListActivity;
import nl.teltevex.topogps.settings.MiscActivity;
import nl.teltevex.topogps.waypoint.list.WaypointListActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the server data
     * never carries over between tests.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private LocalServer server;
    private File serverData;
    private TopoGPSApp app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        serverData = temp.newFolder();
        server = LocalServer.start(serverData);
        AppServer.setBaseURL(server.getBaseURL());
        LocationTestSupport.startService(true);
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets the static base URL so it no longer points at the stopped server.
        AppServer.setBaseURL(null);
    }

    /**
     * With a null savedState the activity starts fresh; otherwise setup(Bundle) restores from that
     * state. The app is fetched again on every start, because a test may start the activity twice.
     */
    private MainActivity start(Intent intent, Bundle savedState) {
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        if (savedState == null) controller.setup(); else controller.setup(savedState);
        // Runs the work posted during setup, so the screen is fully built before the test inspects
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        app = TopoGPSApp.getInstance(controller.get());
        return controller.get();
    }

    private MapView mapView() {
        return app.getMapViewManager().getBaseLayerManager().getMapView();
    }

    /**
     * Depth-first and pre-order: a matching ViewGroup is returned before its children are
     * searched, and null comes back when nothing matches. Callers use the result directly, so a
     * missing view fails as a NullPointerException.
     */
    private static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) return found;
        }
        return null;
    }

    private void click(String buttonTitle) {
        // Titles must match exactly. Idling afterwards runs whatever the click posted, before the
        // test asserts.
        find(controller.get().getWindow().getDecorView(), TopoButton.class, b -> buttonTitle.equals(b.getTitle())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStartedActivity() {
        // Each call removes one intent from the queue, so consecutive calls report consecutive
        // starts, and null means nothing more was started.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static void assertCentre(DBPoint expected, DBPoint centre, double delta) {
        assertEquals(expected.x, centre.x, delta);
        assertEquals(expected.y, centre.y, delta);
    }

    @Test
    public void goesThroughItsLifecycleAndRestoresTheSavedMapCentre() {
        MainActivity activity = start(null, null);
        DBPoint centre = new DBPoint(50.85, 4.35);
        mapView().setWGSCenter(centre, false);
        // The menu is closed before saving so the restored CLOSED state differs from the OPEN
        // state of a fresh start.
        find(activity.getWindow().getDecorView(), Menu.class, m -> true).close();
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        // Moving the centre after destroy proves that the restored centre comes from the Bundle,
        // not from the map view left behind.
        mapView().setWGSCenter(new DBPoint(50.5, 5.5), false);

        activity = start(null, state);
        assertCentre(centre, mapView().getWGSCenter(), 1e-4);
        assertEquals(MenuState.CLOSED, find(activity.getWindow().getDecorView(), Menu.class, m -> true).getState());
        assertEquals("[Example route]", app.getMapViewManager().getRouteManager().getRoutes().map(Route::getTitle).toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void theMenuKeyOpensAndClosesTheMenu() {
        MainActivity activity = start(null, null);
        Menu menu = find(activity.getWindow().getDecorView(), Menu.class, m -> true);
        // A freshly started main screen shows its menu open.
        assertEquals(MenuState.OPEN, menu.getState());
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Advancing the looper clock one second lets any delayed menu change finish before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MenuState.CLOSED, menu.getState());
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MenuState.OPEN, menu.getState());
    }

    @Test
    public void theButtonsOpenTheirScreens() {
        MainActivity activity = start(null, null);
        // Each pair is a button title and the activity class it must start. The title doubles as
        // the assertion message.
        String[][] buttons = {{"Routes", RouteListActivity.class.getName()}, {"Maps", MapSelectorActivity.class.getName()},
                {"Waypoints", WaypointListActivity.class.getName()}, {"Search", PositionSearchActivity.class.getName()},
                {"More", MiscActivity.class.getName()}, {"Layers", LayerActivity.class.getName()}};
        for (String[] button : buttons) {
            click(button[0]);
            assertEquals(button[0], button[1], nextStartedActivity());
        }
        find(activity.getWindow().getDecorView(), MapLabel.class, l -> l.getText().toString().startsWith("Cache")).performClick();
        assertEquals(CacheActivity.class.getName(), nextStartedActivity());
        // Labels are found by the start of their text, since the rest varies.
        find(activity.getWindow().getDecorView(), MapLabel.class, l -> l.getText().toString().startsWith("Map:")).performClick();
        assertEquals(MapInfoActivity.class.getName(), nextStartedActivity());
        click("Plan");
        // Plan starts no screen; it switches the route planner on.
        assertTrue(app.getMapViewManager().getRoutePlanner().isActive());
    }

    @Test
    public void theDashboardCentresRecordsAndZoomsToTheRoutes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = start(null, null);
        LocationTestSupport.simulateFix(50.7, 4.6, 50);
        click("Center");
        assertCentre(new DBPoint(50.7, 4.6), mapView().getWGSCenter(), 1e-4);

        click("Rec");
        assertTrue(app.getRecordManager().isRecording());
        LocationTestSupport.simulateFix(50.71, 4.6, 50);
        DashboardPanelManager panels = find(activity.getWindow().getDecorView(), DashboardPanelManager.class, p -> true);
        // Panel 2 is the recording panel. Holding the touch for a second of looper time is what
        // counts as a long press.
        panels.setPanel(2);
        long now = SystemClock.uptimeMillis();
        panels.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a long press opens the recording's profile
        panels.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(RecordedRouteProfileActivity.class.getName(), nextStartedActivity());
        click("Stop");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getRecordManager().isRecording());

        mapView().setWGSCenter(new DBPoint(51, 3), false);
        // Panel 1 responds to a short 50 ms tap by framing all routes on the map.
        panels.setPanel(1);
        now = SystemClock.uptimeMillis();
        panels.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        panels.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Framed together: the example route near (50.5, 4.475) and the recorded one near (50.7, 4.6).
        assertEquals(2, app.getMapViewManager().getRouteManager().getRoutes().size());
        // The midpoint of (50.5, 4.475) and (50.7, 4.6) is (50.6, 4.5375), well within the 0.03
        // tolerance of (50.6, 4.54).
        assertCentre(new DBPoint(50.6, 4.54), mapView().getWGSCenter(), 0.03);
    }

    @Test
    public void aGeoIntentCentresTheMapOnItsPoint() {
        // The point in the q= parameter sets the centre, not the 0,0 before it, and the label in
        // parentheses becomes the title of the last waypoint.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=50.62,5.57(Li%C3%A8ge)")), null);
        assertCentre(new DBPoint(50.62, 5.57), mapView().getWGSCenter(), 1e-4);
        assertEquals("Liège", app.getMapViewManager().getWaypointManager().getWaypoints().getLast().getTitle());
    }

    @Test
    public void aViewIntentOfAGPXFileImportsItAndShowsItOnTheMap() throws Exception {
        File gpx = temp.newFile("walk.gpx");
        // One track named Walk with two points, the smallest GPX whose import yields a route with
        // a title.
        Files.writeString(gpx.toPath(), "<gpx><trk><name>Walk</name><trkseg><trkpt lat=\"50.85\" lon=\"4.35\"/>"
                + "<trkpt lat=\"50.86\" lon=\"4.36\"/></trkseg></trk></gpx>");
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx)), null);
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(DataImportService.class.getName())) started = shadowOf(app).getNextStartedService();
        ServiceController<DataImportService> service = Robolectric.buildService(DataImportService.class, started).create().startCommand(0, 1);
        // Waits up to 1500 × 20 ms, about 30 seconds, for the import to stop itself. Idling
        // afterwards applies its results to the map.
        for (int i = 0; i < 1500 && !shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(20);
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getMapViewManager().getRouteManager().getRoutes().map(Route::getTitle).contains("Walk"));
    }

    /** Centres the map on the point at tile level 3 and taps the map there. */
    private void tapMapAt(DBPoint wgs) {
        mapView().setWGSCenter(wgs, false);
        // The assertion below guards that a scale of density / 8 still gives tile level 3, which
        // the column and row arithmetic in the store test assumes.
        mapView().setScaleFromCenter(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density / 8);
        assertEquals(3, mapView().getZoomLevel());
        long now = SystemClock.uptimeMillis();
        // Tapping the centre of the view taps the point just centred.
        float x = mapView().getWidth() / 2f, y = mapView().getHeight() / 2f;
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void franceIsBoughtByTheTileFromItsOffersAndOnlyTheBoughtTilesLoadTheirPaidLevels() throws Exception {
        MainActivity activity = start(null, null);
        click("Maps");
        // The intents that the store screens start are launched by hand, one after another, to
        // reach the offers screen.
        MapSelectorActivity maps = Robolectric.buildActivity(MapSelectorActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        MapStoreActivitiesTest.pressRowButton(maps, "France");
        MapBuyActivity offers = Robolectric.buildActivity(MapBuyActivity.class, shadowOf(maps).getNextStartedActivity()).setup().get();
        // Choosing to select tiles returns to the main screen, with its dashboard in tile purchase
        // mode.
        MapStoreActivitiesTest.pressRowButton(offers, offers.getString(R.string.mapBuy_selectTiles));
        shadowOf(Looper.getMainLooper()).idle();
        Dashboard dashboard = find(activity.getWindow().getDecorView(), Dashboard.class, d -> true);
        assertEquals(Dashboard.DashboardModus.TILE_PURCHASE, dashboard.getModus());
        for (String button : new String[]{"Buy", "Offers", "Cancel"}) {
            assertTrue(button, find(dashboard, TopoButton.class, b -> button.equals(b.getTitle())).isShown());
        }
        click("Buy");
        // Buying with no tiles selected shows only a toast and keeps purchase mode.
        assertEquals(activity.getString(R.string.tilePurchase_noTilesSelected), ShadowToast.getTextOfLatestToast());
        click("Cancel");
        assertEquals(Dashboard.DashboardModus.NORMAL, dashboard.getModus());
        // Cancel removes the purchase layer, so the test opens the offers again and reads the new
        // layer afterwards.
        assertEquals(null, app.getMapViewManager().getBaseLayerManager().getTilePurchaseLayerManager().getTilePurchaseLayer());
        MapStoreActivitiesTest.pressRowButton(offers, offers.getString(R.string.mapBuy_selectTiles));

        TilePurchaseLayer layer = app.getMapViewManager().getBaseLayerManager().getTilePurchaseLayerManager().getTilePurchaseLayer();
        tapMapAt(new DBPoint(45.5, -2.5)); // the Bay of Biscay
        // A tap on open sea switches on no tile.
        assertEquals(0, layer.getSelectedTable().numberOfSwitchedOnTiles());
        tapMapAt(new DBPoint(48.8566, 2.3522)); // Paris
        tapMapAt(new DBPoint(45.764, 4.8357)); // Lyon
        assertEquals(2, layer.getSelectedTable().numberOfSwitchedOnTiles());
        // tileWidth << 3 is the tile width times 8. Dividing the centre (still Lyon, the last tap)
        // by it gives the level-3 column and row. With 256-pixel tiles, for example, size is 2048,
        // and an x of 5000 gives column 2.
        int size = mapView().getMap().getLayerParameters().tileWidth << 3;
        int col = (int) Math.floor(mapView().getXYCenter().x / size), row = (int) Math.floor(mapView().getXYCenter().y / size);
        click("Buy"); // the stand-in ends it unpaid
        MapAccess access = app.getMapAccess();
        assertFalse(access.tileAccessTable(MapID.FR_TOPO).hasAccessToTile(col, row, 3));

        // Only requests made after this point count toward the final check.
        int before = server.getRequestedPaths().size();
        // Queues a purchase of fr_topo_tiles for the next Buy to find. The finally block clears it
        // even when the click fails, so later tests see no purchase.
        BillingClient.addPurchaseForTest(BillingClient.SkuType.INAPP, new Purchase("{\"productId\":\"fr_topo_tiles\",\"purchaseToken\":\"t\"}", ""));
        try {
            click("Buy");
        } finally {
            BillingClient.clearPurchasesForTest();
        }
        assertTrue(access.tileAccessTable(MapID.FR_TOPO).hasAccessToTile(col, row, 3));
        assertEquals(Dashboard.DashboardModus.NORMAL, dashboard.getModus());
        String lyon = "/tiles/FR_TOPO/3/" + col + "/" + row + ".png";
        // Polls for up to 500 passes of 10 ms real time, idling the looper each time, until Lyon's
        // tile has been requested.
        for (int i = 0; i < 500 && !server.getRequestedPaths().contains(lyon); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> requested = server.getRequestedPaths();
        List<String> paid = requested.subList(before, requested.size());
        // Among the new requests, exactly one is a level-3 FR_TOPO tile, and it is Lyon's: no
        // other tile at that level is fetched, and Lyon's only once.
        assertEquals(Collections.singletonList(lyon), paid.stream().filter(path -> path.startsWith("/tiles/FR_TOPO/3/")).collect(Collectors.toList()));
    }

    @Test
    public void settingsChosenUnderMoreApplyWhenTheMainScreenShowsAgain() {
        MainActivity activity = start(null, null);
        click("Plan");
        LocationTestSupport.simulateFix(50.7, 4.6, 50);
        // The preferences are changed directly, and pause and resume stand in for coming back from
        // the settings screen.
        app.getPreferences().setDefaultCoordinateInputProjectionID(ProjectionID.UTM_WORLD);
        app.getPreferences().setSystemOfMeasurement(FormatSystemOfMeasurement.IMPERIAL);
        controller.pause().resume();
        DashboardPanelManager panels = find(activity.getWindow().getDecorView(), DashboardPanelManager.class, p -> true);
        panels.setPanel(0);
        // The fix at 4.6° E falls in UTM zone floor((4.6 + 180) / 6) + 1 = 31, and 50.7° N lies in
        // band U (48° to 56° N).
        assertTrue(panels.getPanel().getValue(), panels.getPanel().getValue().startsWith("UTM 31U "));
        assertTrue(((TextView) activity.findViewById(R.id.routePlan_length)).getText().toString().endsWith(" mi"));
    }

    @Test
    public void theJunctionListShowsWhilePlanningAlongANodeNetworkAndGoesWhenEmptied() throws Exception {
        // The node network data is copied into the server's empty folder before start, so the
        // update fetch below finds it.
        new File(serverData, "layerdata").mkdir();
        Files.copy(new File("stubs/server/data/layerdata/BICYCLE_NODE_NETWORK.json").toPath(), new File(serverData, "layerdata/BICYCLE_NODE_NETWORK.json").toPath());
        MainActivity activity = start(null, null);
        app.getMapAccess().grantAccess(AppLayerID.BICYCLE_NODE_NETWORK);
        // get() blocks until the fetch and any downloads have finished; idling afterwards applies
        // the results on the main thread.
        app.getAppLayerDataManager().fetchUpdateInformationAndDownloadNecessaryUpdates().get();
        shadowOf(Looper.getMainLooper()).idle();
        app.getAppLayerDataManager().setActive(AppLayerID.BICYCLE_NODE_NETWORK, true);
        View nodeList = find(activity.getWindow().getDecorView(), Dashboard.class, d -> true).getNetworkNodeListView();
        RoutePlanner planner = app.getMapViewManager().getRoutePlanner();
        click("Plan");
        planner.addPoint(new DBPoint(50.8400, 4.3300));
        planner.addPoint(new DBPoint(50.8500, 4.3560));
        // Two planned points along the network make the junction list appear, and reset() empties
        // the plan and hides the list again.
        assertEquals(View.VISIBLE, nodeList.getVisibility());
        planner.reset();
        assertEquals(View.GONE, nodeList.getVisibility());
    }

    @Test
    public void theCacheLabelCountsTheTilesOnceTheyHaveArrived() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be restored after starting offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start(null, null);
        MapLabel label = find(activity.getWindow().getDecorView(), MapLabel.class, l -> l.getText().toString().startsWith("Cache"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Offline, no tile arrives, so the label stays at 0 %.
        assertEquals("Cache: 0 %", label.getText().toString().trim());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The registered callbacks are called by hand with onAvailable, so the app learns that it
        // is back online.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        // Polls for up to 500 passes, each 10 ms of real time plus 100 ms of looper time, until
        // every tile has arrived.
        for (int i = 0; i < 500 && !label.getText().toString().trim().equals("Cache: 100 %"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Cache: 100 %", label.getText().toString().trim());
    }
}
