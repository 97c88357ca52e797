package nl.teltevex.topogps.mapviewmanager.map.mapusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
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
    }

    /** Submits as the main screen does: the pending tiles are reset and saved on success only. */
    private boolean submit(MapUsageRegisterer registerer, String purchaseToken) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Purchase purchase = new Purchase("{\"productId\":\"uk_topo_subscription\",\"purchaseToken\":\"" + purchaseToken + "\"}", "");
        AtomicReference<Boolean> result = new AtomicReference<>();
        new MapUsageSubmitter().submit(activity, registerer.getToBeRegisteredDownloadTable(), registerer.getDownloadedTable(), purchase, success -> {
            result.set(success);
            if (success) {
                registerer.getToBeRegisteredDownloadTable().resetTable();
                registerer.save();
            }
        });
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void registersNewTilesAndSubmitsThemToTheServer() throws Exception {
        TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
        assertNull(app.getMapUsageRegisterers().getMapUsageRegisterer(MapID.BE_TOPO));
        MapUsageRegisterer registerer = app.getMapUsageRegisterers().getMapUsageRegisterer(MapID.UK_TOPO);
        registerer.registerDownloadOfTile(40, 40, 0);
        registerer.registerDownloadOfTile(43, 42, 0); // the same tile of base level 2
        registerer.registerDownloadOfTile(10, 10, 2);
        registerer.registerDownloadOfTile(3, 3, 3); // less detailed: not counted
        registerer.registerDownloadOfTile(100, 0, 1);
        registerer.saveIfNecessary();
        MapUsageRegisterer reloaded = new MapUsageRegisterers(app.getFilesDir()).getMapUsageRegisterer(MapID.UK_TOPO);
        assertEquals(2, reloaded.getDownloadedTable().numberOfSwitchedOnTiles());
        assertEquals(2, reloaded.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles());

        assertFalse(submit(reloaded, "")); // the server refuses a registration without purchase
        assertEquals(2, reloaded.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles());
        assertTrue(submit(reloaded, "token1"));
        String registrations = new String(Files.readAllBytes(new File(server.getDataDir(), "mapusage/registrations.txt").toPath()));
        assertEquals("UK_TOPO token1 2\n", registrations);

        MapUsageRegisterer afterSuccess = new MapUsageRegisterers(app.getFilesDir()).getMapUsageRegisterer(MapID.UK_TOPO);
        assertEquals(0, afterSuccess.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles());
        assertEquals(2, afterSuccess.getDownloadedTable().numberOfSwitchedOnTiles());
        afterSuccess.registerDownloadOfTile(40, 40, 0); // downloaded before: not registered again
        assertEquals(0, afterSuccess.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles());
    }
}
