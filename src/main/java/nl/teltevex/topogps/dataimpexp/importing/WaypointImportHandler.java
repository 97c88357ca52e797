/*
 * Saves imported waypoints, with copies of their images, into the normal-waypoint folder tree
 * below a base folder. The base folder is fixed at construction. Folder paths passed to save are
 * resolved relative to it, and folderPathLIDs carries the known path-to-LID pairs across calls,
 * passed into each lookup and replaced by the map it returns.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import android.content.Context;

import androidx.core.util.Pair;

import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.newfolder.WaypointMetadataCache;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

public class WaypointImportHandler {
    private final Context context;
    private final int baseFolderLID;
    private FMap<String, Integer> folderPathLIDs = new FMap<>(); // Used for caching

    /**
     * If the creation folder LID is not a valid folder, the waypoint root folder's LID is used
     * instead. The metadata cache is closed once the choice is made.
     */
    public WaypointImportHandler(Context context, int creationFolderLID) {
                                                        this.context = context;
                                                        WaypointMetadataCache wmc = new WaypointMetadataCache(this.context, WaypointType.NORMAL);
                                                        if (wmc.isValidFolderWithLID(creationFolderLID)) {
                                                            baseFolderLID = creationFolderLID;
                                                        } else {
                                                            baseFolderLID = wmc.getRootFolderLID();
                                                        }
                                                        wmc.close();
    }

    /**
     * Opens a fresh WaypointCache per call and closes it in the finally block, even when saving
     * throws. The folder is set before saveItem so the save uses the resolved folder. Images are
     * saved as copies numbered 0, 1, 2 and so on in list order, each with its own unique ID
     * cleared and the waypoint's unique ID as parent. Each copy is stored from the original
     * image's path.
     */
    public boolean save(Waypoint waypoint, String subFolderPath) {

        int folderLID = getLIDofFolderPath(subFolderPath);
        WaypointCache waypointCache = new WaypointCache(this.context);
        try {
            waypointCache.setCurrentFolder(folderLID);
            boolean didSave = waypointCache.saveItem(waypoint);
            int imageOrder = 0;
            for (ImageItem image : waypoint.getImageItems()) {
                ImageItem imageClone = new ImageItem(image);
                imageClone.setOrder(imageOrder);
                imageClone.setUniqueID(null);
                // Read after saveItem, so the parent is the waypoint's unique ID as it stands
                // after saving.
                imageClone.setUniqueParentID(waypoint.getUniqueID());
                imageOrder++;
                waypointCache.getImagesCache().saveItem(imageClone, image.getPath());
            }
            return didSave;
        } finally {
            waypointCache.close();
        }
    }

    // getLIDofFolderPath uses folderPathLIDs, so that subsequent requests can be done efficiently if the folder request is for the same folder
    private int getLIDofFolderPath(String folderPath) {
                                                        // A null path means the base folder. Otherwise the
                                                        // metadata cache resolves the path below the base
                                                        // folder and returns the LID together with an
                                                        // updated path map, which replaces the stored one. A
                                                        // null result or any exception falls back to the
                                                        // base folder, so save always receives a folder LID.
                                                        if (folderPath == null) {
                                                            return baseFolderLID;
                                                        }
                                                        WaypointMetadataCache metadataCache = new WaypointMetadataCache(this.context, WaypointType.NORMAL);
                                                        try {
                                                            Pair<Integer, FMap<String,Integer>> lidOfPath = metadataCache.getFolderLIDOfPath(folderPath, baseFolderLID, folderPathLIDs);
                                                            if (lidOfPath != null) {
                                                                folderPathLIDs = lidOfPath.second;
                                                                return lidOfPath.first;
                                                            }
                                                        } catch (Exception e) {
                                                            // nothing
                                                        } finally {
                                                            metadataCache.close();
                                                        }
                                                        return baseFolderLID;
    }

}
