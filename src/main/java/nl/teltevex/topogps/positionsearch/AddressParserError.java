/*
 * Reasons passed to didFailParsing: no connection, no match, or anything else.
 */
package nl.teltevex.topogps.positionsearch;

public enum AddressParserError {
    NO_INTERNET,
    NO_RESULTS_FOUND,
    UNKNOWN
}
