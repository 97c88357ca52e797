/*
 * Derives a route's average speed from its tracks. A single pass gathers both time-stamped
 * distances and point speeds, and the first usable of the two is returned.
 */
package nl.teltevex.topogps.route.track.speed;

import java.util.Date;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;

/**
 * Average speed: the distance between consecutive time-stamped points of a track over their time
 * difference, summed over all tracks (the gaps between tracks do not count). Without times it is
 * the mean of the recorded point speeds; null when there is neither.
 */
public class RouteSpeedSummaryComputer {

    public static RouteSpeedSummary computeSpeedSummary(RouteTracks tracks) {
        double meters = 0, seconds = 0, speedSum = 0;
        int speedCount = 0;
        for (RouteTrack track : tracks.getTracks()) {
            RouteItem previous = null;
            for (RouteItem item : track.getTrackPoints()) {
                // Point speeds are summed for every point but only used when no positive time
                // difference was found.
                if (!Double.isNaN(item.getSpeed())) {
                    speedSum += item.getSpeed();
                    speedCount++;
                }
                Date time = item.getTimeStamp();
                if (time == null) continue;
                // previous only ever holds points with a time stamp and resets per track, so its
                // time is never null here.
                if (previous != null) {
                    double dt = (time.getTime() - previous.getTimeStamp().getTime()) / 1000d;
                    // Pairs with equal or backward times add neither time nor distance, but the
                    // later point still becomes the new previous one. Example: two points 100 m
                    // apart and 20 s apart give 100 / 20 = 5 m/s.
                    if (dt > 0) {
                        seconds += dt;
                        meters += 1000 * Distance.wgs(previous.getPositionWGS(), item.getPositionWGS());
                    }
                }
                previous = item;
            }
        }
        if (seconds > 0) return new RouteSpeedSummary(meters / seconds);
        if (speedCount > 0) return new RouteSpeedSummary(speedSum / speedCount);
        return null;
    }
}
