package nl.teltevex.topogps.waypoint;

import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;

/**
 * NORMAL waypoints live in the waypoint cache, ROUTE waypoints in the route waypoint cache and
 * SEARCH waypoints (position-search results) are only shown on the map.
 */
public enum WaypointType {
    NORMAL(MapElementType.NORMAL_WAYPOINT),
    ROUTE(MapElementType.ROUTE_WAYPOINT),
    SEARCH(MapElementType.SEARCH_WAYPOINT);

    private final MapElementType mapElementType;

    WaypointType(MapElementType mapElementType) {
        this.mapElementType = mapElementType;
    }

    public MapElementType getMapElementType() {
        return mapElementType;
    }
}
