/*
 * Receives the outcomes of a search: waypoints, an AddressParserError, or a cancellation, each
 * with the query text it answers.
 */
package nl.teltevex.topogps.positionsearch;

import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/** Answers of an AddressCoordinateParser, on the main thread. */
public interface AddressCoordinateParserListener {
    void didParseSuccessfully(String query, FList<Waypoint> waypoints);

    void didFailParsing(String query, AddressParserError error);

    void didCancelParsing(String query);
}
