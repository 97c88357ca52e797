/*
 * Reads the altitude or elevation of every point in the given tracks and reduces them in one pass
 * to a RouteHeightSummary. compute keeps, per track, the last point with a height and the last
 * counted point, while min, max and the running sum span all tracks. The two public methods differ
 * only in the source and its threshold.
 */
package nl.teltevex.topogps.route.track.height;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;

/**
 * Computes the height summary of tracks, each track on its own (no climb between tracks); points
 * without the height (NaN) are skipped.
 * Climbs are counted with a hysteresis: a change counts once it reaches the threshold from the
 * last counted height, so noise below the threshold is ignored. The ignored part (the plain sum of
 * all rises, or drops, minus the counted total) may be partly real: half of it is the estimated
 * error. The average grade is the counted total over the horizontal distance of the counted
 * rises (or drops).
 */
public class RouteTracksHeightSummaryComputer {

    /** Recorded altitudes are noisy; elevations come from a height model and are smooth. */
    private static final double ALTITUDE_THRESHOLD_IN_METERS = 5;
    /**
     * 1 metre counts for elevations, against 5 metres for altitudes.
     */
    private static final double ELEVATION_THRESHOLD_IN_METERS = 1;

    private final RouteTracks tracks;

    public RouteTracksHeightSummaryComputer(RouteTracks tracks) {
        this.tracks = tracks;
    }

    public RouteHeightSummary computeAltitudeSummary() {
        return compute(RouteHeightSource.ALTITUDE, ALTITUDE_THRESHOLD_IN_METERS);
    }

    public RouteHeightSummary computeElevationSummary() {
        return compute(RouteHeightSource.ELEVATION, ELEVATION_THRESHOLD_IN_METERS);
    }

    private static double height(RouteItem item, RouteHeightSource source) {
        return source == RouteHeightSource.ALTITUDE ? item.getAltitude() : item.getElevation();
    }

    private RouteHeightSummary compute(RouteHeightSource source, double threshold) {
        RouteHeightSummary summary = new RouteHeightSummary(source);
        double ascent = 0, descent = 0, rawAscent = 0, rawDescent = 0;
        double ascentDistance = 0, descentDistance = 0;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0;
        int count = 0;
        boolean hasClimbData = false;

        for (RouteTrack track : tracks.getTracks()) {
            // Both points reset at the start of every track, so no step or climb is counted across
            // a gap between tracks.
            RouteItem reference = null;      // last counted point
            RouteItem previous = null;       // last point with a height
            double distanceSinceReference = 0;   // metres
            for (RouteItem item : track.getTrackPoints()) {
                double h = height(item, source);
                if (Double.isNaN(h)) continue;
                min = Math.min(min, h);
                max = Math.max(max, h);
                sum += h;
                count++;
                if (previous == null) {
                    // The first point with a height in a track starts both the step chain and the
                    // hysteresis.
                    reference = previous = item;
                    continue;
                }
                hasClimbData = true;
                // The raw sums take every step, however small: heights 100, 103, 101, 106, 104 and
                // 98 give a raw ascent of 8 and a raw descent of 10.
                double step = h - height(previous, source);
                if (step > 0) rawAscent += step; else rawDescent -= step;
                // Distance.wgs gives kilometres, scaled here to metres. Points without a height
                // are skipped, so the distance runs straight from the previous point that has one.
                distanceSinceReference += 1000 * Distance.wgs(previous.getPositionWGS(), item.getPositionWGS());
                previous = item;

                double change = h - height(reference, source);
                // Continuing the example with threshold 5: 106 is 6 above the reference 100, so
                // ascent becomes 6 and 106 becomes the new reference; 98 is 8 below it, so descent
                // becomes 8. The estimated errors are then (8 − 6) / 2 = 1 and (10 − 8) / 2 = 1. A
                // change still below the threshold at the end of a track is never counted.
                if (Math.abs(change) >= threshold) {
                    if (change > 0) {
                        ascent += change;
                        ascentDistance += distanceSinceReference;
                    } else {
                        descent -= change;
                        descentDistance += distanceSinceReference;
                    }
                    reference = item;
                    distanceSinceReference = 0;
                }
            }
        }

        if (count > 0) {
            summary.minHeightInMeters = min;
            summary.maxHeightInMeters = max;
            summary.averageHeightInMeters = sum / count;
        }
        // hasClimbData is set once any track has two points with a height; both climbs are then
        // reported, even if their totals are zero.
        if (hasClimbData) {
            summary.ascent = new RouteHeightSummary.Climb(ascent, (rawAscent - ascent) / 2, grade(ascent, ascentDistance));
            summary.descent = new RouteHeightSummary.Climb(descent, (rawDescent - descent) / 2, grade(descent, descentDistance));
        }
        return summary;
    }

    private static double grade(double heightInMeters, double distanceInMeters) {
        // Grade in percent: 6 m over 200 m gives 3. With no counted distance the grade is 0
        // instead of a division by zero.
        return distanceInMeters > 0 ? 100 * heightInMeters / distanceInMeters : 0;
    }
}
