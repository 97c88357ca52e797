/*
 * Immutable result of RouteSpeedSummaryComputer, holding one average speed in metres per second.
 */
package nl.teltevex.topogps.route.track.speed;

/**
 * Speed statistics of a set of tracks.
 */
public class RouteSpeedSummary {
    public final double averageSpeedInMetersPerSecond;

    public RouteSpeedSummary(double averageSpeedInMetersPerSecond) {
        this.averageSpeedInMetersPerSecond = averageSpeedInMetersPerSecond;
    }
}
