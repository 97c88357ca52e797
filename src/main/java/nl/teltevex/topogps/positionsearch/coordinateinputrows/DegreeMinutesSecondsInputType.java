/*
 * Names the seven input fields of the latitude and longitude degree, minute and second rows, plus
 * a title field.
 */
package nl.teltevex.topogps.positionsearch.coordinateinputrows;

/** The input fields of the degree-minute(-second) rows, in focus order. */
public enum DegreeMinutesSecondsInputType {
    LAT_DEGREES,
    LAT_MINUTES,
    LAT_SECONDS,
    LON_DEGREES,
    LON_MINUTES,
    LON_SECONDS,
    TITLE
}
