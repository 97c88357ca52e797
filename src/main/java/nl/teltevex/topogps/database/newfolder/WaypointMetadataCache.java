/*
 * Chooses the folder table from the waypoint type, so WaypointCache's folder queries use the same
 * table as its item rows.
 */
package nl.teltevex.topogps.database.newfolder;

import android.content.Context;

import nl.teltevex.topogps.database.ItemsDatabase;
import nl.teltevex.topogps.waypoint.WaypointType;

/** Folder structure of the normal waypoints, or of the route waypoints for WaypointType.ROUTE. */
public class WaypointMetadataCache extends FolderMetadataCache {

    public WaypointMetadataCache(Context context, WaypointType waypointType) {
        // Any type other than ROUTE, null included, selects the normal waypoint table.
        super(context, waypointType == WaypointType.ROUTE ? ItemsDatabase.ROUTE_WAYPOINTS : ItemsDatabase.WAYPOINTS);
    }
}
