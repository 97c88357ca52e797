/*
 * Checks that the app's current folder survives being stored in preferences and read back. A route
 * folder that exists is kept, while a waypoint folder LID that matches no folder falls back to the
 * waypoint root folder. A change made to the returned object is written back by saveMapState.
 */
package nl.teltevex.topogps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.database.CurrentFolder;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.database.newfolder.WaypointMetadataCache;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.waypoint.WaypointType;

@RunWith(RobolectricTestRunner.class)
public class TopoGPSAppTest {

    @Test
    public void currentFolderIsStoredAndFallsBackToTheRootFolder() {
        TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
        RouteMetadataCache routes = new RouteMetadataCache(app);
        int root = routes.getRootFolderLID();
        // The first member of the pair is the folder LID for the path under the root; the test
        // relies on it naming a real folder, so it is kept while the other LID is not.
        int stored = routes.getFolderLIDOfPath("trips", root, null).first;
        routes.close();
        CurrentFolder gone = new CurrentFolder();
        gone.routeFolderLID = stored;
        gone.waypointFolderLID = 12345; // no such folder
        new Preferences(app).save(gone);

        CurrentFolder current = app.getCurrentFolder();
        assertEquals(stored, current.routeFolderLID);
        // The test expects getCurrentFolder to hand out the same object that saveMapState writes,
        // so changing a field here is enough to persist it.
        current.routeFolderLID = root;
        app.saveMapState();
        assertEquals(root, new Preferences(app).getCurrentFolder().routeFolderLID);
        WaypointMetadataCache waypoints = new WaypointMetadataCache(app, WaypointType.NORMAL);
        assertEquals(waypoints.getRootFolderLID(), current.waypointFolderLID);
        waypoints.close();
    }
}
