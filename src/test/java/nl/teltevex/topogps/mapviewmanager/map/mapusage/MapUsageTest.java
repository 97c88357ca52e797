/*
 * Checks that tile downloads of a subscribed map are registered and sent to the app server when
 * the main screen stops. A purchase is set up, MainActivity is started and the map is switched.
 * After the map's own tiles settle, a few tiles are registered by hand and the pending count is
 * checked. Stopping the activity must send that count to the server and move it from the pending
 * table to the downloaded table on disk.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.TestAppServer;

@RunWith(RobolectricTestRunner.class)
public class MapUsageTest {

    @Rule
    public final TestAppServer server = new TestAppServer();

    @After
    public void clearPurchases() {
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void theMainScreenSubmitsTheNewTilesOfTheSubscribedMapAtItsStop() throws Exception {
        TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
        // Before any subscription, another map has no registerer.
        assertNull(app.getMapUsageRegisterers().getMapUsageRegisterer(MapID.BE_TOPO));
        BillingClient.addPurchaseForTest(BillingClient.SkuType.SUBS,
                new Purchase("{\"productId\":\"uk_topo_subscription\",\"purchaseToken\":\"token1\"}", ""));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        app.getMapViewManager().getBaseLayerManager().changeMap(MapID.UK_TOPO);
        MapUsageRegisterer registerer = app.getMapUsageRegisterers().getMapUsageRegisterer(MapID.UK_TOPO);
        // the map's own tiles of the shown area register too: let them arrive first
        int shown = -1;
        // Sleeps 10 ms and idles the looper per round. It stops once the pending count has stayed
        // the same for 30 rounds in a row, or after 500 rounds. shown then holds that settled
        // count.
        for (int i = 0, still = 0; i < 500 && still < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            int count = registerer.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles();
            still = count == shown ? still + 1 : 0;
            shown = count;
        }
        registerer.registerDownloadOfTile(40, 40, 0);
        // With the two coordinates divided by 4, 40 and 43 both give 10, and 40 and 42 both give
        // 10, so this adds nothing new.
        registerer.registerDownloadOfTile(43, 42, 0); // the same tile of base level 2
        registerer.registerDownloadOfTile(3, 3, 3); // less detailed: not counted
        // Ten new tiles; with the first tile, shown + 11 in all.
        for (int col = 0; col < 10; col++) registerer.registerDownloadOfTile(col, 0, 2);
        assertEquals(shown + 11, registerer.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles());

        // The pending tiles are sent when the activity is paused and stopped.
        controller.pause().stop();
        File registrations = new File(server.get().getDataDir(), "mapusage/registrations.txt");
        // Waits up to 500 rounds for the pending table to empty, which marks the end of the
        // upload.
        for (int i = 0; i < 500 && registerer.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server stores one line per upload: the map ID, the purchase token and the tile
        // count.
        assertEquals("UK_TOPO token1 " + (shown + 11) + "\n", new String(Files.readAllBytes(registrations.toPath())));
        // A new MapUsageRegisterers reads from the files directory, so this checks the state saved
        // on disk, not the live objects.
        MapUsageRegisterer reloaded = new MapUsageRegisterers(app.getFilesDir()).getMapUsageRegisterer(MapID.UK_TOPO);
        assertEquals(0, reloaded.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles());
        assertEquals(shown + 11, reloaded.getDownloadedTable().numberOfSwitchedOnTiles());
    }
}
