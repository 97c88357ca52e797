/*
 * `RoutePlanView` sets this on every planner change, matching its visibility.
 */
package nl.teltevex.topogps.routeplanner.routeplanview;

/** Whether the route plan panel shows on the main screen (while the planner is active). */
public enum RoutePlanViewState {
    OPEN,
    CLOSED
}
