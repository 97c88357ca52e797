/*
 * Kinds of profile plot, each drawn against distance on x.
 */
package nl.teltevex.topogps.plot;

public enum PlotDataType {
    ALTITUDE_DISTANCE, ELEVATION_DISTANCE, SPEED_DISTANCE
}
