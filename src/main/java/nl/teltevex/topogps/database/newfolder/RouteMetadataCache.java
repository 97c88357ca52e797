/*
 * Applies the shared folder-structure queries to the routes table, so route roots, folders and
 * paths resolve there.
 */
package nl.teltevex.topogps.database.newfolder;

import android.content.Context;

import nl.teltevex.topogps.database.ItemsDatabase;

/** Folder structure of the routes. */
public class RouteMetadataCache extends FolderMetadataCache {

    public RouteMetadataCache(Context context) {
        super(context, ItemsDatabase.ROUTES);
    }
}
