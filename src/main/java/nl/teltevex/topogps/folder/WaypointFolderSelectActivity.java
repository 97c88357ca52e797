/*
 * Makes the folder picker walk the waypoint cache and titles its root row with the waypoint list's
 * title.
 */
package nl.teltevex.topogps.folder;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.database.FolderItemCache;
import nl.teltevex.topogps.database.WaypointCache;

/** The folder picker of the waypoint list. */
public class WaypointFolderSelectActivity extends FolderSelectActivity {

    @Override
    protected FolderItemCache<?> createFolderItemCache() {
        // Returns a new cache on every call, and FolderSelectActivity closes it after the walk.
        return new WaypointCache(this);
    }

    @Override
    protected String getRootFolderTitle() {
        return getString(R.string.waypointList_title);
    }
}
