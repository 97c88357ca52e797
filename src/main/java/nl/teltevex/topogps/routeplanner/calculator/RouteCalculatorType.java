/*
 * Lists the routing engines; `GRAPHHOPPER` is the only one.
 */
package nl.teltevex.topogps.routeplanner.calculator;

/** The routing engines a map may prefer for planning. */
public enum RouteCalculatorType {
    GRAPHHOPPER
}
