/*
 * The sides a label can take; Marker passes one into MarkerLayout's label layout parameters.
 */
package nl.teltevex.topogps.marker;

/** Where a marker's label sits relative to its icon. */
public enum MarkerLabelPosition {
    LEFT_OF_ICON,
    RIGHT_OF_ICON,
    ABOVE_ICON,
    BELOW_ICON,
    CENTER
}
