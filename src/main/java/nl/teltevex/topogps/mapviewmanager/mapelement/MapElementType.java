/*
 * Four kinds of element. MapItem parcels a kind by its ordinal, so their order matters.
 */
package nl.teltevex.topogps.mapviewmanager.mapelement;

/**
 * Kind of element shown on the map. Search waypoints are shown but never stored.
 */
public enum MapElementType {
    ROUTE,
    NORMAL_WAYPOINT,
    ROUTE_WAYPOINT,
    SEARCH_WAYPOINT
}
