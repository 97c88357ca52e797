/*
 * Builds two tracks with known altitudes and checks the ascent, descent, grades and height
 * extremes computed from them. The points are evenly spaced north, so every grade is expected as
 * climb over a whole number of steps of one spacing each.
 */
package nl.teltevex.topogps.route.track.height;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTracks;

public class RouteTracksHeightSummaryComputerTest {

    @Test
    public void climbsGradesAndHeights() {
        // The first track takes the points added before startTrack; the single 300 m point forms a
        // second track.
        RouteTracks tracks = new RouteTracks();
        // One point every 0.01 degrees north. 150 -> 146 -> 149 is a wiggle below the 5 m threshold.
        double[] altitudes = {100, 150, 146, 149, 120, Double.NaN, 200};
        for (int i = 0; i < altitudes.length; i++) {
            RouteItem item = new RouteItem(52 + i * 0.01, 5);
            item.setAltitude(altitudes[i]);
            tracks.addTrackPoint(item);
        }
        tracks.startTrack();
        RouteItem single = new RouteItem(53, 5);
        single.setAltitude(300);
        tracks.addTrackPoint(single);

        RouteHeightSummary s = new RouteTracksHeightSummaryComputer(tracks).computeAltitudeSummary();
        // Distance.wgs is multiplied by 1000 to give the spacing in metres, matching the metres
        // used for climb.
        double step = 1000 * Distance.wgs(new DBPoint(52, 5), new DBPoint(52.01, 5));
        assertEquals(RouteHeightSource.ALTITUDE, s.getSource());
        // Ascent 50 + 80 (the NaN point is skipped, so the last rise spans two steps); no climb
        // between the tracks. The 3 m wiggle is ignored, half of it is the error.
        assertEquals(130, s.ascent.totalInMeters, 1e-9);
        // The wiggle from 146 up to 149 is 3 m, so the error is 1.5 m for both ascent and descent.
        assertEquals(1.5, s.ascent.estimatedErrorInMeters, 1e-9);
        // The climbs 100 to 150 and 120 to 200 cover one and two steps, 3 steps in all: 100 * 130
        // / (3 * step).
        assertEquals(100 * 130 / (3 * step), s.ascent.aveageGradeInPercentage, 1e-6);
        assertEquals(30, s.descent.totalInMeters, 1e-9);
        assertEquals(1.5, s.descent.estimatedErrorInMeters, 1e-9);
        // The 30 m drop runs from 150 at index 1 to 120 at index 4 with the wiggle in between,
        // which is also 3 steps.
        assertEquals(100 * 30 / (3 * step), s.descent.aveageGradeInPercentage, 1e-6);
        assertEquals(100, s.minHeightInMeters, 0);
        // The single point of the second track counts for the maximum even though it adds no
        // climb.
        assertEquals(300, s.maxHeightInMeters, 0);
        // The NaN altitude is left out, so the average is over the other seven heights, the 300 m
        // point included.
        assertEquals((100 + 150 + 146 + 149 + 120 + 200 + 300) / 7.0, s.averageHeightInMeters, 1e-9);

        // None of the points has an elevation set, so this summary has no ascent and no heights.
        RouteHeightSummary none = new RouteTracksHeightSummaryComputer(tracks).computeElevationSummary();
        assertEquals(RouteHeightSource.ELEVATION, none.getSource());
        assertNull(none.ascent);
        assertNull(none.maxHeightInMeters);
    }
}
