/*
 * Drives the route planner through its on-screen panel: points come from the map centre, from the
 * position search result, from a bicycle junction network served by a local stub server, and from
 * joining an existing route. Each test then reads the plan back from the planner's first track and
 * checks point count, length in Distance.wgs units, drawing, saving and undo. Setup gives the
 * shared map view a fixed 600 by 800 size so map-to-screen conversion and drawing work, and turns
 * the planner on before any point is added.
 */
package nl.teltevex.topogps.routeplanner.routeplanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import be.rdzl.topo.gps.R;
import localserver.LocalServer;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.main.screen.addons.dashboard.NetworkNodeListView;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.AppServer;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.positionsearch.RoutePointPositionSearchActivity;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RouteManagerTest;
import nl.teltevex.topogps.routeplanner.RoutePlanner;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutePlanViewTest {
    /**
     * Three points a few hundred metres apart; the tests compare plan lengths against Distance.wgs
     * sums of them.
     */
    private static final DBPoint A = new DBPoint(50.840, 4.330), B = new DBPoint(50.845, 4.345), C = new DBPoint(50.850, 4.340);

    private Activity host;
    private TopoGPSApp app;
    private MapView mapView;
    private RoutePlanner planner;
    private RoutePlanView view;
    /**
     * Set only by the network test; stopServer stops it when present.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        app = TopoGPSApp.getInstance(host);
        mapView = app.getMapViewManager().getBaseLayerManager().getMapView();
        // Without measure and layout the map view has no size, so centring, drawing and
        // screen-point conversion would have nothing to work on.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 600, 800);
        planner = app.getMapViewManager().getRoutePlanner();
        view = new RoutePlanView(host, app.getMapViewManager(), 1f);
        planner.setActive(true);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // Resets the app server base URL so a later test does not keep using the stub server's
        // address.
        AppServer.setBaseURL(null);
    }

    /**
     * Centres the map on the point and presses the add-centre button, so the new plan point is the
     * map centre.
     */
    private void addCentre(DBPoint wgs) {
        mapView.setWGSCenter(wgs, false);
        view.findViewById(R.id.routePlan_addCenter).performClick();
    }

    private FList<DBPoint> planPoints() {
        // Only the first track is read, since every plan point in these tests goes there.
        return planner.getRoute().getTracks().getTracks().getFirst().getTrackPoints().map(RouteItem::getPositionWGS);
    }

    private static void assertNear(DBPoint expected, DBPoint actual) {
        // Distance.wgs is in kilometres here (the summary tests scale it by 1000 to metres), so
        // 0.001 allows one metre.
        assertTrue(expected + " vs " + actual, Distance.wgs(expected, actual) < 0.001);
    }

    @Test
    public void mapCentresMakeARouteThatIsDrawnAndUndoRemovesTheLastPoint() {
        assertEquals(RoutePlanViewState.OPEN, view.getState());
        addCentre(A);
        addCentre(B);
        addCentre(C);
        assertEquals(3, planPoints().size());
        assertNear(C, planPoints().get(2));
        // The plan length should be the sum of the straight legs A to B and B to C, within 0.002,
        // which is about two metres.
        assertEquals(Distance.wgs(A, B) + Distance.wgs(B, C), planner.getRoute().getLength(), 0.002);
        assertTrue(((TextView) view.findViewById(R.id.routePlan_length)).getText().toString().contains("km"));

        planner.zoomToRoute();
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        DBPoint a = mapView.getCoordinate().xyFromWGS(A), b = mapView.getCoordinate().xyFromWGS(B);
        DBPoint middle = mapView.getScreenPointWithMapPoint(new DBPoint((a.x + b.x) / 2, (a.y + b.y) / 2));
        // Projects A and B to map coordinates, takes their midpoint and converts it to a screen
        // pixel; after zoomToRoute that pixel lies on the first leg, so it must carry the plan
        // line colour.
        assertEquals(RoutePlanner.PLAN_LINE_COLOR, bitmap.getPixel(middle.rx(), middle.ry()));

        // Undo takes off only C, and the length falls back to the single leg A to B.
        view.findViewById(R.id.routePlan_undo).performClick();
        assertEquals(2, planPoints().size());
        assertEquals(Distance.wgs(A, B), planner.getRoute().getLength(), 0.002);

        view.findViewById(R.id.routePlan_close).performClick();
        assertEquals(RoutePlanViewState.CLOSED, view.getState());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void pointFromThePositionSearchIsAdded() {
        addCentre(A);
        view.findViewById(R.id.routePlan_search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(RoutePointPositionSearchActivity.class.getName(), started.intent.getComponent().getClassName());

        Intent result = new Intent().putExtra("postabres", new PositionSearchResultItem(new Waypoint(B)));
        // A result with a request code one higher than the started one is not the panel's, so it
        // returns false and adds nothing.
        assertFalse(view.onActivityResult(started.requestCode + 1, Activity.RESULT_OK, result, null));
        // The matching request code is handled, and B is appended after A as the second point.
        assertTrue(view.onActivityResult(started.requestCode, Activity.RESULT_OK, result, null));
        assertEquals(2, planPoints().size());
        assertNear(B, planPoints().get(1));
    }

    @Test
    public void planBetweenTwoJunctionsFollowsTheNetworkAndListsTheJunctions() throws Exception {
        server = LocalServer.start(new File("stubs/server/data"));
        AppServer.setBaseURL(server.getBaseURL());
        app.getMapAccess().grantAccess(AppLayerID.BICYCLE_NODE_NETWORK);
        // get() blocks until the layer updates are downloaded; idling the main looper then
        // delivers the callbacks posted from that work.
        app.getAppLayerDataManager().fetchUpdateInformationAndDownloadNecessaryUpdates().get();
        shadowOf(Looper.getMainLooper()).idle();
        app.getAppLayerDataManager().setActive(AppLayerID.BICYCLE_NODE_NETWORK, true);
        NetworkNodeListView nodeList = new NetworkNodeListView(host, 1f);
        // The panel fills this node list with the junction numbers the plan passes.
        view.setNetworkNodeListView(nodeList);

        DBPoint junction10 = new DBPoint(50.8400, 4.3300), junction11 = new DBPoint(50.8400, 4.3550), junction21 = new DBPoint(50.8500, 4.3560);
        addCentre(junction10);
        addCentre(junction21);
        // Over junction 11, along the network's line strings, not straight.
        DBPoint bend = new DBPoint(50.8395, 4.3420);
        // Exactly one plan point lies within a metre of the bend, which shows the route follows
        // the network line.
        assertEquals(1, planPoints().filter(p -> Distance.wgs(p, bend) < 0.001).size());
        // The route through junction 11 must be more than 1.2 times the straight distance from
        // junction 10 to junction 21.
        assertTrue(planner.getRoute().getLength() > 1.2 * Distance.wgs(junction10, junction21));
        ViewGroup row = (ViewGroup) nodeList.getChildAt(0);
        assertEquals(3, row.getChildCount());
        String[] numbers = {"10", "11", "21"};
        // The row lists the junctions in route order, the one passed in between included.
        for (int i = 0; i < 3; i++) assertEquals(numbers[i], ((TextView) row.getChildAt(i)).getText().toString());

        // Clicking a junction in the list centres the map on that junction.
        row.getChildAt(1).performClick();
        assertNear(junction11, mapView.getWGSCenter());
    }

    @Test
    public void savingStoresThePlanAsARouteInTheCurrentFolder() {
        int folderLID = new RouteMetadataCache(host).createFolder("Plans", new RouteMetadataCache(host).getRootFolderLID());
        // The save goes into the app's current folder, so it is pointed at the new folder first.
        app.getCurrentFolder().routeFolderLID = folderLID;
        addCentre(A);
        addCentre(B);
        view.findViewById(R.id.routePlan_save).performClick();

        // The cache is closed right after loading so the test leaves no open database.
        RouteCache cache = new RouteCache(host);
        FList<Route> saved = cache.loadItemsWithFolderLID(folderLID);
        cache.close();
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getTracks().getTracks().get(0).getTrackPoints().size());
        assertEquals(Distance.wgs(A, B), saved.get(0).getLength(), 0.002);
        // The saved route is shown on the map as the route manager's first route.
        assertEquals(saved.get(0).getLID(), (int) app.getMapViewManager().getRouteManager().getRouteLIDs().get(0));
        // Saving clears the plan.
        assertEquals(0, planner.getNumberOfPoints());
    }

    @Test
    public void joinAddsTheRoutesPointsAsOneStep() {
        addCentre(A);
        // Joining adds the three route points after A, the last one at 50.88, 4.36.
        planner.join(RouteManagerTest.route(3, 50.86, 4.36, 50.87, 4.37, 50.88, 4.36));
        assertEquals(4, planPoints().size());
        assertNear(new DBPoint(50.88, 4.36), planPoints().getLast());
        // One undo removes all three joined points and leaves only A.
        planner.undo();
        assertEquals(1, planPoints().size());
    }
}
