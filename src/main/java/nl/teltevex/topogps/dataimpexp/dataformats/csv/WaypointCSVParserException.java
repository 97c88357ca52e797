/*
 * Carries only a message, with no line number, for a CSV file that parses but yields no waypoints.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.csv;

/**
 * A CSV file that is readable but holds no usable waypoint columns (or an unknown SRS).
 */
public class WaypointCSVParserException extends Exception {
    public WaypointCSVParserException(String message) {
        super(message);
    }
}
