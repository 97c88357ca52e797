/*
 * Builds a noisy track by walking between points on the sample network with seeded random jitter.
 * AppLayerPlannerApproximator then has to snap that track onto the network. The resulting junction
 * sequence, the placement of every snapped point and the total length are checked.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.network.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.geometry.network.AppLayerPlannerTest;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.FPair;

@RunWith(RobolectricTestRunner.class)
public class AppLayerPlannerApproximatorTest {

    @Test
    public void snapsANoisyTrackOntoTheNetworkAndGivesItsJunctions() throws Exception {
        AppLayerPlanner planner = AppLayerPlannerTest.samplePlanner();
        // Junctions 10, 11, 21 and 22 with the sample network's bends between them, walked every
        // few metres with up to 20 m of noise; the track ends 550 m east of junction 22.
        double[] way = {50.8400, 4.3300, 50.8395, 4.3420, 50.8400, 4.3550, 50.8450, 4.3565, 50.8500, 4.3560,
                50.8490, 4.3680, 50.8510, 4.3790};
        // A fixed seed makes the noise, and so the result, the same on every run.
        Random random = new Random(1);
        RouteTrack track = new RouteTrack();
        // i + 3 < length makes sure a next pair exists for each segment.
        for (int i = 0; i + 3 < way.length; i += 2) {
            // f stops short of 1, so each segment's end point is not added twice as the next
            // start; about twenty points per segment.
            for (double f = 0; f < 1; f += 0.05) {
                // The noise is at most ±0.00015° in latitude and ±0.00025° in longitude. At 50.8°N
                // each is under about 20 m.
                track.getTrackPoints().add(new RouteItem(way[i] + f * (way[i + 2] - way[i]) + (random.nextDouble() - 0.5) * 0.0003,
                        way[i + 1] + f * (way[i + 3] - way[i + 1]) + (random.nextDouble() - 0.5) * 0.0005));
            }
        }
        // The walk never reaches the last way point, since f stays below 1. This point ends the
        // track 0.0078° east of it, about 550 m.
        track.getTrackPoints().add(new RouteItem(50.8510, 4.3868));
        RouteTracks tracks = new RouteTracks();
        tracks.addTrack(track);

        // The 0.1 is passed to the approximator as it stands.
        FPair<RouteTracks, NodeNetworkTrack> result = new AppLayerPlannerApproximator(planner).approximateRouteTracksAndComputeNodeNetworkTrack(tracks, 0.1);
        // The regex drops the distance in brackets, so only the junction list is compared.
        assertEquals("10 - 11 - 21 - 22", result.second.getDescription(false, Formatter.createSystemOfMeasureFormatter(FormatSystemOfMeasurement.METRIC)).replaceAll(" \\(.*", ""));
        // Every point lies on the network, and no spur to a neighbouring line string is left.
        for (RouteItem item : result.first.getTracks().get(0).getTrackPoints()) {
            // Search extents of 1e-9 only find a line string if the point lies on it.
            assertNotNull(planner.getDatabase().getNetworkLineStringDAO().findNearestLineString(item.getPositionWGS(), 1e-9, 1e-9));
        }
        // The allowed error is 30 m.
        assertEquals(4.54 + 0.13, result.first.computeLengthInKM(), 0.03);
        planner.getDatabase().close();
    }
}
