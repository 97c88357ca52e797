/*
 * Builds a route planner on the sample bicycle junction network and checks its shortest paths. The
 * path between two junctions must be the shorter of two ways, continuous, and described by its
 * numbered junctions. Two points on one line string must stay on that line, and a point off the
 * network must give null. samplePlanner is also used by the approximator test.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.tools.functional.FList;

@RunWith(RobolectricTestRunner.class)
public class AppLayerPlannerTest {

    /** A planner on the sample network that the local server ships. */
    public static AppLayerPlanner samplePlanner() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root where stubs/ lives.
        String json = new String(Files.readAllBytes(new File("stubs/server/data/layerdata/BICYCLE_NODE_NETWORK.json").toPath()), StandardCharsets.UTF_8);
        // Every call makes a new temporary database, so no two tests share planner data; the
        // caller must close it.
        File file = File.createTempFile("network", ".db");
        AppLayerDatabase.create(file, new JSONObject(json));
        return new AppLayerPlanner(new AppLayerDatabase(file), AppLayerID.BICYCLE_NODE_NETWORK);
    }

    private static PointLocation at(double lat, double lon) {
        // All query points share the same two trailing values, so only the position changes
        // between lookups.
        return new PointLocation(new DBPoint(lat, lon), 0.002, 0.003);
    }

    @Test
    public void shortestPathBetweenJunctionsFollowsTheNetworkAndListsItsJunctions() throws Exception {
        AppLayerPlanner planner = samplePlanner();
        // From junction 10 to 31: via 11, 21 and an unnumbered crossing (4.60 km), not via 20 and 30 (4.71 km).
        FList<LineString> path = planner.findShortestPath(at(50.8400, 4.3300), at(50.8600, 4.3700));
        assertEquals(4.596, LineString.computeLengthInKM(path), 0.001);
        // Each line string must end exactly where the next begins, which proves the path comes
        // back ordered and without gaps.
        for (int i = 1; i < path.size(); i++) assertEquals(path.get(i - 1).getEndPoint(), path.get(i).getStartPoint());
        // The 0.05 passed here goes to computeNodeNetworkTrack. With metric formatting, 4.596 km
        // is shown as 4.6 km.
        String description = planner.getNetworkNodeFinder().computeNodeNetworkTrack(planner, AppLayerID.BICYCLE_NODE_NETWORK, path, 0.05)
                .getDescription(false, Formatter.createSystemOfMeasureFormatter(FormatSystemOfMeasurement.METRIC));
        assertEquals("10 - 11 - 21 - 31 (4.6 km)", description);

        // Between two points on one line string the way stays on it.
        assertEquals(0.40, LineString.computeLengthInKM(planner.findShortestPath(at(50.8398, 4.3330), at(50.8396, 4.3390))), 0.05);
        // Away from the network there is no way.
        assertNull(planner.findShortestPath(at(50.8400, 4.3300), at(50.9, 4.3300)));
        // Closing the database releases the temporary file that samplePlanner opened.
        planner.getDatabase().close();
    }
}
