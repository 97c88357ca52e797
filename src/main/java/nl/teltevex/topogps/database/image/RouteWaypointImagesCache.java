/*
 * Points the waypoint image store at the route-waypoint image table and at its own image folder
 * and temp folder.
 */
package nl.teltevex.topogps.database.image;

import android.content.Context;

import nl.teltevex.topogps.database.ItemsDatabase;

/** The images of the route waypoints, kept apart from those of the normal waypoints. */
public class RouteWaypointImagesCache extends WaypointImagesCache {

    private static final String DIRECTORY = "route_waypoint_images";

    public RouteWaypointImagesCache(Context context) {
        super(context, ItemsDatabase.ROUTE_WAYPOINT_IMAGES, DIRECTORY);
    }

    /**
     * Static, so it hides rather than overrides the parent's cleanTempDirectory; it clears only
     * this folder's temp leftovers, which the parent's version never touches.
     */
    public static void cleanTempDirectory(Context context) {
        clean(ItemsDatabase.directoryBesideDatabase(context, DIRECTORY + "_temp"));
    }
}
