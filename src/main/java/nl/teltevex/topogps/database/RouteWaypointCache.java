/*
 * Stores route waypoints by reusing WaypointCache with the route type, the route-waypoint table
 * and a separate images cache, so their rows and image files never mix with those of the normal
 * waypoints.
 */
package nl.teltevex.topogps.database;

import android.content.Context;

import nl.teltevex.topogps.database.image.RouteWaypointImagesCache;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * The waypoints of the routes (WaypointType.ROUTE); a route waypoint's folder is its route.
 * RouteCache saves, loads and removes them with their route.
 */
public class RouteWaypointCache extends WaypointCache {

    public RouteWaypointCache(Context context) {
        super(context, WaypointType.ROUTE, ItemsDatabase.ROUTE_WAYPOINTS, new RouteWaypointImagesCache(context));
    }
}
