/*
 * Imports files by acting as the parser callback of its base import task. Each route or waypoint
 * the parser reads is saved to the database through a route or waypoint import handler. The items
 * that saved are then reported to a FileImportListener as map items. Progress within one file is
 * converted to overall progress across all files and passed to a ProgressListener. Both listeners
 * are optional and are set after construction; without them the saves still happen but nothing is
 * reported.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import nl.teltevex.topogps.database.CurrentFolder;
import nl.teltevex.topogps.dataimpexp.dataformats.ParserListener;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.ProgressListener;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

public class FileImportTask  extends BaseFileImportTask implements ParserListener {

    private final Context context;
    private FileImportListener listener;
    private ProgressListener progressListener;
    private final WaypointImportHandler waypointImportHandler;
    private final RouteImportHandler routeImportHandler;

    public FileImportTask(Context context, File tempDirectory, CurrentFolder currentFolder) throws IOException {
        super(tempDirectory);
        this.listener = null;
        this.progressListener = null;
        // Registers this object as its own parser listener, so the base task's parser callbacks
        // arrive at the methods below.
        this.setParserListener(this);
        this.context = context;
        // If no current folder is available, folder LID 0 is passed to the import handlers.
        int currentWaypointLIDFolder = 0;
        int currentRouteLIDFolder = 0;
        if (currentFolder!=null) {
            currentRouteLIDFolder     = currentFolder.routeFolderLID;
            currentWaypointLIDFolder  = currentFolder.waypointFolderLID;
        }
        // The waypoint handler replaces a folder LID that is not a valid waypoint folder with the
        // waypoint root folder.
        waypointImportHandler   = new WaypointImportHandler(context, currentWaypointLIDFolder);
        routeImportHandler      = new RouteImportHandler(context, currentRouteLIDFolder);
    }

    public void setListener(FileImportListener listener) {
                                                        this.listener = listener;
    }

    public void setProgressListener(ProgressListener progressListener) {
                                                                    this.progressListener = progressListener;
    }

    @Override
    public void parserDidUpdateProgress(double progress) {

        // the progress in the current file is 'progress' (between 0 and 1).
        // we want to turn this into overall progress:

        double totalProgress = getTotalProgress(progress);

        if (progressListener != null) {
            progressListener.didUpdateProgress(totalProgress);
        }
    }

    /**
     * Saves into the folder path the base task reports as current. Only a successful save is
     * reported, using the LID the route holds after saving.
     */
    @Override
    public void parserDidReadRoute(Route route) {

        boolean didSave = routeImportHandler.save(route, getCurrentFolderPath());
        if (didSave) {
            didImport(new MapItem(route.getLID(), MapElementType.ROUTE));
        }
    }

    /**
     * The folderPath argument is ignored in favour of getCurrentFolderPath. Saved waypoints are
     * collected and reported as one batch, and waypoints whose save returns false are left out.
     */
    @Override
    public void parserDidReadWaypoints(FList<Waypoint> waypoints, @SuppressWarnings("unused") String folderPath) {

        FList<MapItem> savedMapItems = new FList<>();
        for (Waypoint waypoint : waypoints) {
            boolean didSave = waypointImportHandler.save(waypoint, getCurrentFolderPath());
            if (didSave) {
                savedMapItems.add(new MapItem(waypoint.getLID(), MapElementType.NORMAL_WAYPOINT));
            }
        }
        didImport(savedMapItems);
    }

    /**
     * Adds the current file number and the fraction of the current file, each divided by the file
     * count, then clamps the sum to [0, 1]. Example: with 4 files, current file number 1 and
     * progress 0.5, the result is 1/4 + 0.5/4 = 0.375. With no files it returns 0.
     */
    public double getTotalProgress(double progressInCurrentFile) {
        int nrOfTotalFiles = getTotalNumberOfFiles();
        int currentFileNr = getCurrentFileNumber();
        double totalProgress;
        if (nrOfTotalFiles > 0) {
            totalProgress = currentFileNr / (double) nrOfTotalFiles + progressInCurrentFile / nrOfTotalFiles;
            totalProgress = DoubleTools.bound(totalProgress, 0, 1);
        } else {
            totalProgress = 0;
        }
        return totalProgress;
    }

    private void didImport(MapItem mapItem) {
        FList<MapItem> mapItems = new FList<>();
        mapItems.add(mapItem);
        didImport(mapItems);
    }

    /**
     * Empty batches are not reported, so a file whose waypoints all failed to save produces no
     * listener call.
     */
    private void didImport(FList<MapItem> mapItems) {
        if (listener == null)  {
            return;
        }
        if (mapItems.size() == 0) {
            return;
        }
        listener.didImportMapItems(mapItems);
    }
    /**
     * Called by the base task when importing ends. The error list is forwarded unchanged, and goes
     * nowhere if no listener was set.
     */
    @Override
    protected void didFinishImporting(FList<FileImportError> errors) {
        if (listener == null)  {
            return;
        }
        listener.didFinishImporting(errors);
    }

}
