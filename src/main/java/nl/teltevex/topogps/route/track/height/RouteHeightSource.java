/*
 * Selects which height field of each track point a summary reads.
 */
package nl.teltevex.topogps.route.track.height;

/**
 * Which height of the track points a summary uses: the recorded altitude or the elevation.
 */
public enum RouteHeightSource {
    ALTITUDE,
    ELEVATION
}
