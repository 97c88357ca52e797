/*
 * Makes the folder picker walk the route cache and titles its root row with the route list's
 * title.
 */
package nl.teltevex.topogps.folder;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.database.FolderItemCache;
import nl.teltevex.topogps.database.RouteCache;

/** The folder picker of the route list. */
public class RouteFolderSelectActivity extends FolderSelectActivity {

    @Override
    protected FolderItemCache<?> createFolderItemCache() {
        // Returns a new cache on every call, and FolderSelectActivity closes it after the walk.
        return new RouteCache(this);
    }

    @Override
    protected String getRootFolderTitle() {
        return getString(R.string.routeList_title);
    }
}
