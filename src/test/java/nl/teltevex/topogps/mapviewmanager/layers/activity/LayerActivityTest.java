package nl.teltevex.topogps.mapviewmanager.layers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import localserver.LocalServer;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerLayout;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerActivityTest {
    private LocalServer server;

    @After
    public void stopServer() {
        server.stop();
        AppServer.setBaseURL(null);
    }

    /** Taps the first row whose id is at least rowID. */
    private static void tap(LayerActivity activity, long rowID) {
        ListView list = activity.getListView();
        int position = 0;
        while (list.getAdapter().getItemId(position) < rowID) position++;
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void switchesTheGridAndAnActiveNetworkOnTheMapView() throws Exception {
        server = LocalServer.start(new File("stubs/server/data"));
        AppServer.setBaseURL(server.getBaseURL());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TopoGPSApp app = TopoGPSApp.getInstance(host);
        app.getMapAccess().grantAccess(AppLayerID.BICYCLE_NODE_NETWORK);
        app.getAppLayerDataManager().fetchUpdateInformationAndDownloadNecessaryUpdates().get();
        shadowOf(Looper.getMainLooper()).idle();
        DBPoint centre = new DBPoint(50.8527, 4.3560);
        LayerActivity.start(host, null, centre);
        LayerActivity activity = Robolectric.buildActivity(LayerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        MapView mapView = app.getMapViewManager().getBaseLayerManager().getMapView();

        tap(activity, 1001);
        assertTrue(ProjectionSelector.getProjection(mapView.getGridLayerGridID().projectionID).isValidWGS84(centre));
        tap(activity, 1000);
        assertNull(mapView.getGridLayerGridID());

        tap(activity, 100);
        assertTrue(app.getAppLayerDataManager().isActive(AppLayerID.BICYCLE_NODE_NETWORK));
        mapView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 600, 800);
        mapView.setWGSCenter(centre, 0.9);
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        // The sample network's line from junction 21 north runs through the centre.
        assertEquals(AppLayerLayout.getLineStringColor(AppLayerID.BICYCLE_NODE_NETWORK), bitmap.getPixel(300, 400));
        assertEquals(4, AppLayerLayout.getMaxMarkerLevel(AppLayerID.BICYCLE_NODE_NETWORK, null));
    }
}
