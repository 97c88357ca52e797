/*
 * Runs a local server over a temporary copy of the sample network and checks how
 * AppLayerDataManager handles downloads. The first fetch loads the data and notifies listeners
 * once. A second fetch with nothing new does nothing. A higher version on the server replaces the
 * local data. setActive must only take effect for layers the access check allows.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localserver.LocalServer;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.misc.AppServer;
import nl.teltevex.topogps.misc.Preferences;

@RunWith(RobolectricTestRunner.class)
public class AppLayerDataManagerTest {
    /**
     * Started inside the test and stopped after it. The base URL is then reset, so other tests go
     * back to the default server.
     */
    private LocalServer server;

    @After
    public void stopServer() {
        server.stop();
        AppServer.setBaseURL(null);
    }

    private static int junctions(AppLayerDataManager manager) {
        // Bounds covering the whole world count every junction in the database.
        return manager.getPlanner(AppLayerID.BICYCLE_NODE_NETWORK).getDatabase().getNetworkNodeDAO().findJunctionsInBounds(new WGSBounds(-90, -180, 90, 180)).size();
    }

    private static void fetch(AppLayerDataManager manager) throws Exception {
        manager.fetchUpdateInformationAndDownloadNecessaryUpdates().get();
        // get() waits for the download, and idling the looper runs the callbacks it posted,
        // including listener calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsNewerLayerDataOnceAndNotAgain() throws Exception {
        // The sample is copied into a temporary directory, so the test can rewrite it without
        // touching stubs/.
        File dataDir = Files.createTempDirectory("server").toFile();
        File sample = new File(dataDir, "layerdata/BICYCLE_NODE_NETWORK.json");
        sample.getParentFile().mkdirs();
        String json = new String(Files.readAllBytes(new File("stubs/server/data/layerdata/BICYCLE_NODE_NETWORK.json").toPath()), StandardCharsets.UTF_8);
        Files.write(sample.toPath(), json.getBytes(StandardCharsets.UTF_8));
        server = LocalServer.start(dataDir);
        AppServer.setBaseURL(server.getBaseURL());
        Context context = RuntimeEnvironment.getApplication();
        // The access check grants only the bicycle network.
        AppLayerDataManager manager = new AppLayerDataManager(context, new Preferences(context), id -> id == AppLayerID.BICYCLE_NODE_NETWORK);
        int[] changes = {0};
        manager.addListener(() -> changes[0]++);
        assertNull(manager.getPlanner(AppLayerID.BICYCLE_NODE_NETWORK));

        fetch(manager);
        assertEquals(1, changes[0]);
        assertEquals(8, junctions(manager));
        fetch(manager);
        // With the server unchanged, the second fetch must not download again or notify.
        assertEquals(1, changes[0]);

        // A newer version on the server (here without junction 31) replaces the local data.
        Files.write(sample.toPath(), json.replace("\"version\": 1", "\"version\": 2").replace("\"31\"", "null").getBytes(StandardCharsets.UTF_8));
        fetch(manager);
        assertEquals(2, changes[0]);
        assertEquals(7, junctions(manager));

        // Only layers the user has access to are shown.
        manager.setActive(AppLayerID.BICYCLE_NODE_NETWORK, true);
        manager.setActive(AppLayerID.HIKING_NODE_NETWORK, true);
        assertTrue(manager.isActive(AppLayerID.BICYCLE_NODE_NETWORK));
        // setActive was called for the hiking network, but without access it stays inactive.
        assertFalse(manager.isActive(AppLayerID.HIKING_NODE_NETWORK));
    }
}
