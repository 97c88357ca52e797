/*
 * ProjectionBase swaps x and y in its text output for NORTHING_EASTING.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

/** The order in which a projection's coordinates are shown and entered. */
public enum CoordinateOrder {
    EASTING_NORTHING,
    NORTHING_EASTING
}
