/*
 * Drives LayerActivity under Robolectric against a test app server. The first test switches a grid
 * on and off. It then tries a paid network that stays off while unpaid and turns on once a
 * purchase is reported, checked by drawing the map. The second test records every grid row the
 * activity offers and draws the map for two of them, counting paths and collecting label text.
 * Rows are found by item id, and the main looper is idled after each step that posts work.
 */
package nl.teltevex.topogps.mapviewmanager.layers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerLayout;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.TestAppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerActivityTest {
    @Rule
    public final TestAppServer server = new TestAppServer(() -> new File("stubs/server/data"));

    @After
    public void clearStore() {
        // Purchases added to the billing client would otherwise carry over into later tests.
        BillingClient.clearPurchasesForTest();
    }

    /** The position of the first row whose id is at least rowID. */
    private static int position(LayerActivity activity, long rowID) {
        int position = 0;
        while (activity.getListView().getAdapter().getItemId(position) < rowID) position++;
        return position;
    }

    private static void tap(LayerActivity activity, long rowID) {
        ListView list = activity.getListView();
        int position = position(activity, rowID);
        // The click goes through the list's own item-click path with no row view, using the id the
        // adapter reports.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    private static LayerActivity start(Activity host, DBPoint centre) {
        LayerActivity.start(host, null, centre);
        // LayerActivity.start only fires an intent from the host. The activity is then built from
        // the captured intent and taken through create, start and resume.
        return Robolectric.buildActivity(LayerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static MapView layOut(TopoGPSApp app, DBPoint centre, double scale) {
        MapView mapView = app.getMapViewManager().getBaseLayerManager().getMapView();
        // The view is measured and laid out to 600×800 before centring, so drawing has a real
        // size.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 600, 800);
        mapView.setWGSCenter(centre, scale);
        return mapView;
    }

    @Test
    public void switchesTheGridAndABoughtNetworkOnTheMapView() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TopoGPSApp app = TopoGPSApp.getInstance(host);
        // Waits for the layer data download, then idles the main looper so the callbacks it posted
        // run before the rows are read.
        app.getAppLayerDataManager().fetchUpdateInformationAndDownloadNecessaryUpdates().get();
        shadowOf(Looper.getMainLooper()).idle();
        DBPoint centre = new DBPoint(50.8527, 4.3560);
        LayerActivity activity = start(host, centre);
        MapView mapView = app.getMapViewManager().getBaseLayerManager().getMapView();

        tap(activity, 1001);
        // The grid picked by row 1001 must use a projection that covers the centre.
        assertTrue(ProjectionSelector.getProjection(mapView.getGridLayerGridID().projectionID).isValidWGS84(centre));
        tap(activity, 1000);
        // Tapping row 1000 must leave the map view with no grid.
        assertNull(mapView.getGridLayerGridID());

        // Every network is listed; the store stand-in ends the purchase unpaid and the layer stays off.
        ListView list = activity.getListView();
        // The row button of the network row starts a purchase; idling lets the purchase flow
        // finish before the row is tapped.
        list.getAdapter().getView(position(activity, 100), null, list).findViewById(R.id.row_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, 100);
        // With no access, the tap must neither grant the layer nor activate it.
        assertFalse(app.getMapAccess().hasAccess(AppLayerID.BICYCLE_NODE_NETWORK));
        assertFalse(app.getAppLayerDataManager().isActive(AppLayerID.BICYCLE_NODE_NETWORK));

        // A purchase the store reports grants the layer; switched on, the map shows its network.
        BillingClient.addPurchaseForTest(BillingClient.SkuType.INAPP, new Purchase("{\"productId\":\"bicycle_node_network\",\"purchaseToken\":\"t\"}", ""));
        // The purchase only takes effect after the purchases are retrieved again and the looper
        // runs their callbacks.
        app.getPurchaseManager().getPurchasesRetriever().retrieve();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, 100);
        assertTrue(app.getAppLayerDataManager().isActive(AppLayerID.BICYCLE_NODE_NETWORK));
        // Laying out happens only now, after the layer is active, and with the same centre passed
        // to setWGSCenter.
        layOut(app, centre, 0.9);
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        // The sample network's line from junction 21 north runs through the centre.
        assertEquals(AppLayerLayout.getLineStringColor(AppLayerID.BICYCLE_NODE_NETWORK), bitmap.getPixel(300, 400));
        assertEquals(4, AppLayerLayout.getMaxMarkerLevel(AppLayerID.BICYCLE_NODE_NETWORK, null));
    }

    @Test
    public void offersTheSquareAndAtlasGridsThatDrawLinesAndLabels() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TopoGPSApp app = TopoGPSApp.getInstance(host);
        app.getMapViewManager().getBaseLayerManager().changeMap(MapID.NL_TOPO);
        DBPoint amersfoort = new DBPoint(52.1552, 5.3872);
        LayerActivity activity = start(host, amersfoort);
        MapView mapView = layOut(app, amersfoort, 0.9);
        HashMap<GridID, Long> rows = new HashMap<>();
        // Taps every row from the first grid row to the end. Each row's id is stored under the
        // GridID it selects, so later taps can be made by grid.
        for (int i = position(activity, 1001); i < activity.getListView().getAdapter().getCount(); i++) {
            tap(activity, activity.getListView().getAdapter().getItemId(i));
            rows.put(mapView.getGridLayerGridID(), activity.getListView().getAdapter().getItemId(i));
        }
        for (GridID gridID : new GridID[]{new GridID(ProjectionID.RD, GridType.SQUARES_1KM), new GridID(ProjectionID.RD, GridType.RD_ATLAS_1KM)}) {
            tap(activity, rows.get(gridID));
            ArrayList<String> labels = new ArrayList<>();
            // A one-element array lets the anonymous canvas increase the count.
            int[] lines = {0};
            mapView.draw(new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawPath(Path path, Paint paint) {
                    lines[0]++;
                }

                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    labels.add(text);
                }
            });
            // More than four paths means grid lines were actually drawn, not just a frame.
            assertTrue(lines[0] > 4);
            // Amersfoort, RD 155 463, lies on atlas page 32.
            // The cell north-east of Amersfoort (RD 155 km, 463 km), on atlas page 32.
            assertTrue(labels.toString(), labels.contains(gridID.gridType == GridType.SQUARES_1KM ? "155  463" : "32 - 34 - 21"));
        }
    }
}
