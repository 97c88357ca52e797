/*
 * Checks the average speed computed over tracks, first from timestamps and distance, then from
 * recorded speeds when no timestamps exist, and finally the null result when neither is there.
 */
package nl.teltevex.topogps.route.track.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTracks;

public class RouteSpeedSummaryComputerTest {

    /**
     * A null seconds value leaves the point without a timestamp; seconds are turned into
     * milliseconds for the Date.
     */
    private static RouteItem item(double lat, Long seconds, double speed) {
        RouteItem item = new RouteItem(lat, 5);
        if (seconds != null) item.setTimeStamp(new Date(seconds * 1000));
        item.setSpeed(speed);
        return item;
    }

    @Test
    public void averageSpeed() {
        RouteTracks tracks = new RouteTracks();
        tracks.addTrackPoint(item(52.00, 0L, Double.NaN));
        tracks.addTrackPoint(item(52.01, 100L, Double.NaN));
        // The untimed point still adds distance, so the first track counts 3 steps in 300 s.
        tracks.addTrackPoint(item(52.02, null, Double.NaN));
        tracks.addTrackPoint(item(52.03, 300L, Double.NaN));
        // A second track starting an hour later: the gap does not count.
        tracks.startTrack();
        tracks.addTrackPoint(item(52.03, 3900L, Double.NaN));
        tracks.addTrackPoint(item(52.04, 4000L, Double.NaN));
        // Four steps in all (three in the first track, one in the second) over 300 + 100 s of
        // timed span, which gives 4 * step / 400.
        double step = 1000 * Distance.wgs(new DBPoint(52, 5), new DBPoint(52.01, 5));
        assertEquals(4 * step / 400, RouteSpeedSummaryComputer.computeSpeedSummary(tracks).averageSpeedInMetersPerSecond, 1e-6);

        RouteTracks untimed = new RouteTracks();
        untimed.addTrackPoint(item(52, null, 2));
        untimed.addTrackPoint(item(52.01, null, 4));
        untimed.addTrackPoint(item(52.02, null, Double.NaN));
        // Without timestamps the recorded speeds 2 and 4 are averaged to 3, and the NaN speed is
        // skipped.
        assertEquals(3, RouteSpeedSummaryComputer.computeSpeedSummary(untimed).averageSpeedInMetersPerSecond, 0);

        RouteTracks empty = new RouteTracks();
        empty.addTrackPoint(item(52, null, Double.NaN));
        // One point with neither a time nor a speed gives nothing to average, so the result is
        // null.
        assertNull(RouteSpeedSummaryComputer.computeSpeedSummary(empty));
    }
}
