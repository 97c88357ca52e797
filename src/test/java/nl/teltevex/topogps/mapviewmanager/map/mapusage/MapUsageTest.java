package nl.teltevex.topogps.mapviewmanager.map.mapusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalServer;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MapUsageTest {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(Files.createTempDirectory("server").toFile());
        AppServer.setBaseURL(server.getBaseURL());
    }

    @After
    public void stopServer() {
        server.stop();
        AppServer.setBaseURL(null);
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void theMainScreenSubmitsTheNewTilesOfTheSubscribedMapAtItsStop() throws Exception {
        TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
        assertNull(app.getMapUsageRegisterers().getMapUsageRegisterer(MapID.BE_TOPO));
        BillingClient.addPurchaseForTest(BillingClient.SkuType.SUBS,
                new Purchase("{\"productId\":\"uk_topo_subscription\",\"purchaseToken\":\"token1\"}", ""));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        app.getMapViewManager().getBaseLayerManager().changeMap(MapID.UK_TOPO);
        MapUsageRegisterer registerer = app.getMapUsageRegisterers().getMapUsageRegisterer(MapID.UK_TOPO);
        registerer.registerDownloadOfTile(40, 40, 0);
        registerer.registerDownloadOfTile(43, 42, 0); // the same tile of base level 2
        registerer.registerDownloadOfTile(3, 3, 3); // less detailed: not counted
        for (int col = 0; col < 10; col++) registerer.registerDownloadOfTile(col, 0, 2);
        assertEquals(11, registerer.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles());

        controller.pause().stop();
        File registrations = new File(server.getDataDir(), "mapusage/registrations.txt");
        for (int i = 0; i < 500 && registerer.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("UK_TOPO token1 11\n", new String(Files.readAllBytes(registrations.toPath())));
        MapUsageRegisterer reloaded = new MapUsageRegisterers(app.getFilesDir()).getMapUsageRegisterer(MapID.UK_TOPO);
        assertEquals(0, reloaded.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles());
        assertEquals(11, reloaded.getDownloadedTable().numberOfSwitchedOnTiles());
    }
}
