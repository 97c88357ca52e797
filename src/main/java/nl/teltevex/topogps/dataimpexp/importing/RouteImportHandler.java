/*
 * Each save opens its own caches and closes them in finally. The base folder is fixed at
 * construction. The map from folder paths to LIDs lives across saves and is passed into each
 * lookup.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import android.content.Context;

import androidx.core.util.Pair;

import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.image.RouteWaypointImagesCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Saves imported routes, with their waypoints and the waypoints' images, into folders below a base
 * folder (the given one when it is a route folder, else the root folder).
 */
public class RouteImportHandler {
    private final Context context;
    private final int baseFolderLID;
    private FMap<String, Integer> folderPathLIDs = new FMap<>();

    public RouteImportHandler(Context context, int creationFolderLID) {
        this.context = context;
        RouteMetadataCache metadataCache = new RouteMetadataCache(context);
        try {
            // The metadata cache serves only this check and is closed even when it throws.
            baseFolderLID = metadataCache.isValidFolderWithLID(creationFolderLID) ? creationFolderLID : metadataCache.getRootFolderLID();
        } finally {
            metadataCache.close();
        }
    }

    /** Sets the route's LID; returns whether the route was saved. */
    public boolean save(Route route, String subFolderPath) {
        RouteCache routeCache = new RouteCache(context);
        RouteWaypointImagesCache imagesCache = new RouteWaypointImagesCache(context);
        try {
            routeCache.setCurrentFolder(getLIDOfFolderPath(subFolderPath));
            // Runs before saveItem, so what it sets is stored with the route.
            route.setMetadataTrackInfo();
            // A route that isn't saved gets none of its waypoints' images saved either.
            if (!routeCache.saveItem(route)) return false;
            for (Waypoint waypoint : route.getWaypoints()) {
                // The order restarts at 0 for each waypoint, numbering its images 0, 1, 2… as they
                // come.
                int order = 0;
                for (ImageItem image : waypoint.getImageItems()) {
                    // The clone, not the source image, gets the new order, cleared ID and parent,
                    // so the route's own ImageItems stay as they were.
                    ImageItem clone = new ImageItem(image);
                    clone.setOrder(order++);
                    clone.setUniqueID(null);
                    clone.setUniqueParentID(waypoint.getUniqueID());
                    imagesCache.saveItem(clone, image.getPath());
                }
            }
            return true;
        } finally {
            imagesCache.close();
            routeCache.close();
        }
    }

    private int getLIDOfFolderPath(String folderPath) {
        // No path means the base folder itself.
        if (folderPath == null) return baseFolderLID;
        RouteMetadataCache metadataCache = new RouteMetadataCache(context);
        try {
            Pair<Integer, FMap<String, Integer>> lidOfPath = metadataCache.getFolderLIDOfPath(folderPath, baseFolderLID, folderPathLIDs);
            // Replacing the map keeps what this lookup added for the next save.
            folderPathLIDs = lidOfPath.second;
            return lidOfPath.first;
        } catch (Exception e) {
            // Any failure to resolve the path puts the route in the base folder instead.
            return baseFolderLID;
        } finally {
            metadataCache.close();
        }
    }
}
