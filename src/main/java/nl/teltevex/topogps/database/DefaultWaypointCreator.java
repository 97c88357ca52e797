/*
 * Saves one waypoint at the default map's screenshot position into a fresh cache's current folder,
 * which is the root folder. It then appends the waypoint's LID to the waypoint LIDs the map shows.
 * A preference flag makes every later call return at once.
 */
package nl.teltevex.topogps.database;

import android.content.Context;

import java.util.Date;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/** Once per install: saves an example waypoint at the default map's default position and puts it on the map. */
public class DefaultWaypointCreator {
    static final String KEY_DID_CREATE = "didCreateDefaultWaypoints";

    public static void createDefaultWaypointsIfNecessary(Preferences preferences, Context context) {
        if (preferences.getInt(KEY_DID_CREATE) != 0) return;
        // Set before saving, so a failed save is not retried.
        preferences.setInt(KEY_DID_CREATE, 1);
        Waypoint waypoint = new Waypoint(MapSelector.getMapWithID(App.getDefaultMapID()).defaultScreenshotPosition);
        waypoint.setTitle(context.getString(R.string.default_waypointTitle));
        waypoint.setCreationDate(new Date());
        WaypointCache cache = new WaypointCache(context);
        try {
            // A failed save leaves the waypoint without a row, so its LID is not added to the map.
            // The finally block still closes the cache.
            if (!cache.saveItem(waypoint)) return;
        } finally {
            cache.close();
        }
        FList<Integer> LIDs = preferences.getLIDs(TopoGPSApp.KEY_MAP_WAYPOINT_LIDS);
        LIDs.add(waypoint.getLID());
        preferences.setLIDs(TopoGPSApp.KEY_MAP_WAYPOINT_LIDS, LIDs);
    }
}
