/*
 * Exports waypoints and waypoint folders as GPX, CSV or KML through a FileExportDataWriter. export
 * first flattens its input into a task list of item, push-folder and pop-folder steps. That input
 * is waypoints, plus map elements loaded from a waypoint cache, with folders expanded recursively.
 * The selected format then replays that list. GPX and CSV flush the pending items into a file at
 * every folder boundary, while KML writes one file that nests folders inside it. Depending on the
 * image parameters, waypoint images go into the compressed output, into exportedImagePaths, or
 * both, and progress is reported with the same per-waypoint load that estimateWorkLoad predicts.
 */
package nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers;

import android.content.Context;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.database.RouteWaypointCache;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.database.newfolder.WaypointMetadataCache;
import nl.teltevex.topogps.dataimpexp.dataformats.csv.CSVExporter;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXExporter;
import nl.teltevex.topogps.dataimpexp.dataformats.kml.KMLExporter;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportImageParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportWaypointDataFormat;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportWaypointFileOrganization;
import nl.teltevex.topogps.dataimpexp.exporting.FolderItemTask;
import nl.teltevex.topogps.dataimpexp.exporting.FolderItemTaskList;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElement;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.IndexedWaypoint;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * Per-run state lives in taskList and exportedWaypoints, which export fills and does not reset;
 * the folder stack behind pushFolder, popFolder and getCurrentFolderName is inherited from
 * FileExportItemHandler.
 */
public class FileExportWaypointHandler extends FileExportItemHandler {

    private final FileExportWaypointDataFormat  dataFormat;
    private final ProjectionID                  preferredSRSID;
    /**
     * GPX and CSV export switch on this value to choose a file layout; KML ignores it and always
     * writes a single file.
     */
    private final FileExportWaypointFileOrganization fileOrganization = FileExportWaypointFileOrganization.SEPARATE_FILE_FOR_EACH_FOLDER;

    /**
     * Flat sequence of ADD_ITEM, PUSH_FOLDER and POP_FOLDER tasks from the collect methods; every
     * PUSH_FOLDER is followed later by its POP_FOLDER, so replaying the list in order rebuilds the
     * folder tree.
     */
    private FolderItemTaskList<Waypoint>        taskList = new FolderItemTaskList<>();
    private FList<Waypoint>                     exportedWaypoints = new FList<>();
    /**
     * Progress units per waypoint: didPerformWork adds this for each collected waypoint and
     * estimateWorkLoad predicts with it, so reported and estimated totals share one scale.
     */
    private final double                        defaultWaypointLoad = 0.02;

    private final Context context;
    /**
     * Fixed English fallback names: 'waypoints' for untitled files and generated titles, 'folder'
     * for untitled folders in GPX and CSV output.
     */
    private final String localized_name_waypoint = "waypoint";
    private final String localized_name_waypoints = "waypoints";
    private final String localized_name_folder = "folder";


    /**
     * The data writer and image parameters go to the superclass and are read back as the inherited
     * dataWriter and imageParameters fields; a null dataFormat later makes process write nothing.
     */
    public FileExportWaypointHandler(FileExportDataWriter dataWriter, FileExportWaypointDataFormat dataFormat, ProjectionID preferredSRSID, FileExportImageParameters imageParameters, Context context){
        super(dataWriter, imageParameters);
        this.preferredSRSID = preferredSRSID;
        this.dataFormat = dataFormat;
        this.context = context;
    }

    /**
     * All tasks must be collected before process replays them, and exportedWaypoints is read from
     * the task list afterwards, so it holds only waypoints that survived folder expansion and the
     * position check. With no waypoints it returns before any separate image export or archive
     * title is set.
     */
    @Override
    public void export(FList<Object> mapElementsAndWaypoints) throws FileExportException {

        collectTasks(mapElementsAndWaypoints);
        process(taskList);

        exportedWaypoints = taskList.getAllItems();
        if(exportedWaypoints.size() == 0) return;

        if(imageParameters.includeImagesSeparately){
            exportImagesSeparately(exportedWaypoints);
        }

        // A unique main folder name reported by the task list titles the archive; a null result
        // falls back to suggestedTitle over all exported waypoints.
        this.suggestedArchiveTitle        = taskList.getNameOfUniqueMainFolder();
        if(this.suggestedArchiveTitle == null) {
            this.suggestedArchiveTitle    = suggestedTitle(exportedWaypoints);
        }
    }

    private void collectTasks(FList<Object> mapElementsAndWaypoints) throws FileExportException{
        for (Object o : mapElementsAndWaypoints) {
            collectTask(o);
        }
    }

    /**
     * Accepts a Waypoint directly or a MapElement resolved through a waypoint cache; any other
     * object, and any map element that loads as null, is skipped without error.
     */
    private void collectTask(Object mapElementOrWaypoint) throws FileExportException {
        Waypoint waypoint;
        if(mapElementOrWaypoint instanceof Waypoint){
            waypoint = (Waypoint)mapElementOrWaypoint;
            collectTaskWithWaypoint(waypoint);
        }
        else if(mapElementOrWaypoint instanceof MapElement){
            waypoint = loadWaypoint((MapElement)mapElementOrWaypoint);
            if(waypoint != null){
                collectTaskWithWaypoint(waypoint);
            }
        }
    }

    private void collectTaskWithWaypoint(Waypoint waypoint) throws FileExportException {
        if(waypoint.isFolder()){
            collectFolderTaskWithWaypoint(waypoint);
        }
        else {
            // Non-folder waypoints whose WGS position fails WGSPoint.isValid are left out of the
            // export and add no progress.
            if(!WGSPoint.isValid(waypoint.getPositionWGS())){
                return;
            }
            taskList.addTask(FolderItemTask.item(waypoint));
            didPerformWork(defaultWaypointLoad);
        }
    }

    private void process(FolderItemTaskList<Waypoint> tasks) throws FileExportException {
        // With no format selected nothing is written, yet export still records the collected
        // waypoints as exported.
        if     (dataFormat == null) { return; }
        switch (dataFormat) {
            case GPX:     exportGPX(tasks); break;
            case CSV:     exportCSV(tasks); break;
            case KML:     exportKML(tasks); break;
        }
    }

    /**
     * Maps the element type to a cache over normal or route waypoints and returns null for any
     * other type; the caller owns the returned cache and must close it.
     */
    private WaypointCache getCache(MapElementType mapElementType){
        WaypointCache cache;
        if      (mapElementType == MapElementType.NORMAL_WAYPOINT) { cache = new WaypointCache(context); }
        else if (mapElementType == MapElementType.ROUTE_WAYPOINT) { cache = new RouteWaypointCache(context); }
        else    { return null; }
        return cache;
    }

    private Waypoint loadWaypoint(MapElement mapElement){
        WaypointCache cache = getCache(mapElement.getMapElementType());
        if(cache == null) { return null; }
        // The cache is opened for this one lookup and closed right after, and whatever
        // loadItemWithLID returns, null included, is passed back.
        Waypoint waypoint = cache.loadItemWithLID(mapElement.getLID());
        cache.close();
        return waypoint;
    }

    // region dataFormat-specific export functions

    private void exportGPX(FolderItemTaskList<Waypoint> tasks) throws FileExportException {

        // Both branches end in exportGPX(list, title), which returns on an empty list, so a folder
        // boundary with no pending items writes no file.
        switch(fileOrganization){

            case COMBINE_TO_SINGLE_FILE: {
                FList<Waypoint>    waypoints      = tasks.getAllItems();
                String             genericTitle    = suggestedTitle(waypoints);
                // The unique main folder name is preferred over the generic suggested title.
                exportGPX(waypoints, StringTools.nonNull(tasks.getNameOfUniqueMainFolder(), genericTitle));
                break;
            }
            // Items collect until the next PUSH_FOLDER or POP_FOLDER, then are flushed under the
            // current folder name before the folder is pushed or popped. This works because
            // collectFolderTaskWithWaypoint emits a folder's direct items before its subfolders.
            case SEPARATE_FILE_FOR_EACH_FOLDER: {
                FList<Waypoint> folderItems = new FList<>();

                for (FolderItemTask<Waypoint> task : tasks.getTasks()) {
                    switch (task.getType()) {
                        case ADD_ITEM:
                            folderItems.addIfNotNull(task.getItem());
                            break;
                        case PUSH_FOLDER:
                            // Example: tasks [ADD a, PUSH F, ADD b, POP, ADD c] flush a under the
                            // current folder name (or a's title from suggestedTitle), flush b
                            // under F when the POP arrives, and leave c for the final flush after
                            // the loop.
                            exportGPX(folderItems, StringTools.nonNull(getCurrentFolderName(),suggestedTitle(folderItems)));
                            folderItems.clear();
                            // Untitled folders are pushed as 'folder' so every stack entry has a
                            // name.
                            String folderName = StringTools.nonNull(task.getFolderName(), localized_name_folder);
                            pushFolder(folderName);
                            break;
                        case POP_FOLDER:
                            exportGPX(folderItems, StringTools.nonNull(getCurrentFolderName(),suggestedTitle(folderItems)));
                            folderItems.clear();
                            popFolder();
                            break;
                    }
                }
                // Writes the items that follow the last folder boundary, such as loose waypoints
                // listed after a folder.
                exportGPX(folderItems, StringTools.nonNull(getCurrentFolderName(),suggestedTitle(folderItems)));
                break;
            }
        }
    }

    private void exportGPX(FList<Waypoint> waypoints, String title) throws FileExportException {

        // An empty list writes nothing, which keeps folder boundaries without pending items from
        // producing empty GPX files.
        if(waypoints.size() == 0) { return; }
        // title null-safeguard: will result in filename 'waypoints.gpx'
        if(title == null) { title = localized_name_waypoints; }

        GPXExporter<FileExportException> exporter = null;
        try {

            exporter = new GPXExporter<>(dataWriter);

            // Images are archived only when the writer produces a compressed file; the returned
            // map of archived paths is handed to the exporter, and all of this happens before the
            // GPX file is created.
            if(imageParameters.includeImagesInCompressedFile && dataWriter.writesToCompressedFile()){
                FList<File> imagesToBeArchived = imageFilePaths(waypoints);
                exporter.archiveImagePaths = dataWriter.export(imagesToBeArchived, title, null, false);
            }

            dataWriter.createFile(title,"gpx");
            exporter.exportWaypoints(waypoints);

        } finally {
            // destroy runs even when image archiving or writing throws.
            if(exporter != null){ exporter.destroy(); }
        }
    }

    private void exportGeoJSON(FolderItemTaskList<Waypoint> tasks) throws FileExportException {
    }

    private void exportKML(FolderItemTaskList<Waypoint> tasks) throws FileExportException {

        // KML puts every waypoint into one file and reproduces the folders inside it through the
        // task replay below.
        FList<Waypoint> waypoints = tasks.getAllItems();
        if(waypoints.size() == 0) { return; }

        String title = tasks.getNameOfUniqueMainFolder();
        if(title == null) { title = suggestedTitle(waypoints); }

        KMLExporter exporter = new KMLExporter();
        // Numbers waypoints from 1 in getAllItems order; each number tags that waypoint's archived
        // images.
        FList<IndexedWaypoint> indexedWaypoints = getIndexedWaypoints(waypoints);

        if(imageParameters.includeImagesInCompressedFile && dataWriter.writesToCompressedFile()){

            for(IndexedWaypoint indexedWaypoint: indexedWaypoints){
                FList<File> imagesInExportDirectory = imageFilePaths(indexedWaypoint.waypoint);

                // Unlike GPX, images are exported one waypoint at a time with its index and true
                // as the last argument, and each resulting path map is merged into the exporter.
                FMap<File, String> imagePathsArchived =
                        dataWriter.export(imagesInExportDirectory,title, String.valueOf(indexedWaypoint.index), true);

                exporter.joinRelativeImagePaths(imagePathsArchived);
            }
        }

        // A ZIP archive always names the KML document doc.kml; other outputs use the title.
        String fileTitle = dataWriter.getCompressionMethod() == FileExportCompressionMethod.ZIP ? "doc" : title;
        dataWriter.createFile(fileTitle,"kml");
        exporter.setDataWriter(dataWriter);

        // Header and footer bracket the task replay, and each builder pushFolder is closed by the
        // popFolder of its matching POP_FOLDER task.
        exporter.getBuilder().appendHeader();

        for(FolderItemTask<Waypoint> task: tasks.getTasks()){
            switch(task.getType()){

                case ADD_ITEM:
                    Waypoint item = task.getItem();
                    if(item != null) {
                        exporter.append(item);
                    }
                    break;
                case PUSH_FOLDER:
                    String folderName = task.getFolderName();
                    if(folderName == null){
                        // Untitled folders get an empty name here, unlike the 'folder' fallback
                        // used for GPX and CSV.
                        folderName = "";
                    }
                    exporter.getBuilder().pushFolder(folderName);
                    break;
                case POP_FOLDER:
                    exporter.getBuilder().popFolder();
                    break;
            }
        }
        exporter.getBuilder().appendFooter();
    }

    private void exportCSV(FolderItemTaskList<Waypoint> tasks) throws FileExportException {

        // Same per-folder flushing as the GPX variant; see the trace there.
        switch(fileOrganization){

            case COMBINE_TO_SINGLE_FILE: {
                FList<Waypoint> waypoints = tasks.getAllItems();
                String title = suggestedTitle(waypoints);
                exportCSV(waypoints, StringTools.nonNull(tasks.getNameOfUniqueMainFolder(),title));
                break;
            }
            case SEPARATE_FILE_FOR_EACH_FOLDER: {
                FList<Waypoint> folderItems = new FList<>();

                for(FolderItemTask<Waypoint> task: tasks.getTasks()) {
                    switch (task.getType()) {
                        case ADD_ITEM:
                            folderItems.addIfNotNull(task.getItem());
                            break;
                        case PUSH_FOLDER:
                            // Each flush numbers its own waypoints from 1, since exportCSV(list,
                            // title) builds the indexes per call.
                            exportCSV(folderItems, StringTools.nonNull(getCurrentFolderName(),suggestedTitle(folderItems)));
                            folderItems.clear();
                            String folderName = StringTools.nonNull(task.getFolderName(), localized_name_folder);
                            pushFolder(folderName);
                            break;
                        case POP_FOLDER:
                            exportCSV(folderItems, StringTools.nonNull(getCurrentFolderName(),suggestedTitle(folderItems)));
                            folderItems.clear();
                            popFolder();
                            break;
                    }
                }
                // Writes the items left after the last folder boundary.
                exportCSV(folderItems, StringTools.nonNull(getCurrentFolderName(),suggestedTitle(folderItems)));
            }
        }
    }

    private void exportCSV(FList<Waypoint> waypoints, String title) throws FileExportException {

        if(waypoints.size() == 0) { return; }

        // A null title, such as a null waypoint title returned by suggestedTitle for a single
        // waypoint, becomes 'waypoints'.
        if(title == null){ title = localized_name_waypoints; }

        FList<IndexedWaypoint> indexedWaypoints = getIndexedWaypoints(waypoints);
        CSVExporter<FileExportException> exporter = new CSVExporter<>();
        // Coordinates are written in the projection chosen at construction.
        exporter.parameters.preferredProjectionID = this.preferredSRSID;

        if(imageParameters.includeImagesInCompressedFile && dataWriter.writesToCompressedFile()){
            for(IndexedWaypoint indexedWaypoint: indexedWaypoints){
                FList<File> imagePathsPresent = imageFilePaths(indexedWaypoint.waypoint);
                // Images go into the archive under the title and each waypoint's 1-based index,
                // before the CSV file is created.
                dataWriter.export(imagePathsPresent, title, String.valueOf(indexedWaypoint.index), false);
            }
        }

        dataWriter.createFile(title,"csv");
        // Output from the exporter is passed through the listener to dataWriter.addToXML, after
        // the CSV file has been created.
        exporter.setListener(dataWriter::addToXML);
        exporter.export(indexedWaypoints);
    }

    /**
     * Adds the image files of the given waypoints to the inherited exportedImagePaths list;
     * nothing is written here.
     */
    private void exportImagesSeparately( FList<Waypoint> waypointList){
        FList<File> imagesToBeExportedSeparately = imageFilePaths(waypointList);
        exportedImagePaths.addAll(imagesToBeExportedSeparately);
    }
    //endregion

    // region estimateWorkload
    @Override
    public double estimateWorkLoad(Object o)
    {
        // Mirrors collectTask: a plain waypoint scores defaultWaypointLoad, a folder scores by its
        // descendant non-folders, and anything else scores 0. That includes a map element that
        // loads as null.
        Waypoint waypoint;
        if (o instanceof Waypoint) {
            waypoint = (Waypoint) o;
            if (waypoint.isFolder()) {
                return estimateWorkloadFolder(waypoint.getLID(), waypoint.waypointType);
            } else {
                return defaultWaypointLoad;
            }
        } else if (o instanceof MapElement) {
            waypoint = loadWaypoint((MapElement) o);
            if(waypoint == null) { return 0; }
            if (waypoint.isFolder()) {
                return estimateWorkloadFolder(waypoint.getLID(), waypoint.waypointType);
            } else {
                return defaultWaypointLoad;
            }
        }
        return 0;
    }

    private double estimateWorkloadFolder(int folderLID, WaypointType waypointType){
        double outcome = 0;
        // The metadata cache is built for the folder's own waypoint type and is closed in finally
        // even when the lookup fails.
        WaypointMetadataCache cache = new WaypointMetadataCache(context, waypointType);
        try {
            FList<Integer> descendantNonFolderLIDs  = cache.getDescendantNonFolderLIDs(folderLID);
            // Each descendant non-folder counts as one waypoint's load, so a folder holding 40
            // waypoints at any depth estimates 40 times that.
            outcome += descendantNonFolderLIDs.size() * defaultWaypointLoad;
        }
        catch (Exception e){
        }
        finally{
            cache.close();
        }
        // Stays 0 when the descendant lookup threw, since the exception is swallowed.
        return outcome;
    }
    //endregion

    //region back to collecting tasks

    private void collectFolderTaskWithWaypoint(Waypoint folderItem) throws FileExportException {
        // Emits PUSH_FOLDER with the folder's title or 'folder', then its direct waypoints, then
        // its subfolders recursively, then POP_FOLDER; the push and pop are added even when no
        // children load.
        if (!folderItem.isFolder())
        {
            // Only folder items
            return;
        }

        String folderName = StringTools.nonNull(folderItem.getTitle(), localized_name_folder);
        taskList.addTask(FolderItemTask.pushFolder(folderName));

        // The cache is closed before any child is processed, so with the per-child lookups and the
        // recursion at most one cache is open at a time.
        WaypointCache cache = getCache(folderItem.waypointType.getMapElementType());
        FList<Waypoint> children = cache.loadItemsWithFolderLID(folderItem.getLID());
        cache.close();

        if (children != null) {

            FList<Waypoint> nonFolders = children.filter(item -> !item.isFolder());

            FList<Waypoint> folders = children.filter(FolderItem::isFolder);

            for (Waypoint child: nonFolders)
            {
                // Each child is passed as a MapItem, so collectTask reloads it by LID through
                // loadWaypoint and applies the position check to it.
                collectTask(new MapItem(child.getLID(), child.waypointType.getMapElementType()));
            }

            for (Waypoint folder: folders)
            {
                collectFolderTaskWithWaypoint(folder);
            }
        }
        taskList.addTask(FolderItemTask.popFolder());
    }

    /**
     * Examples: an empty list gives an empty string and one waypoint gives its title. Three
     * waypoints give 'waypoints_', then today's date as yyyy-MM-dd in the default time zone, then
     * '_3'.
     */
    private String suggestedTitle(FList<Waypoint> waypointList) {
        if      (waypointList.size() == 0)     { return ""; }
        else if (waypointList.size() == 1)     { return waypointList.get(0).getTitle(); }
        else {

            DateFormat nameDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            nameDateFormat.setTimeZone(TimeZone.getDefault());
            return String.format(Locale.US, "%s_%s_%d",
                                 localized_name_waypoints,
                                            nameDateFormat.format(new Date()),
                                                                waypointList.size());
        }
    }

    public FList<Waypoint> getExportedWaypoints()
    {
        // Returns the waypoints recorded by the latest export call through shallowCopy; before
        // export it is the empty list from the field initializer.
        return this.exportedWaypoints.shallowCopy();
    }


    private FList<IndexedWaypoint> getIndexedWaypoints(FList<Waypoint> waypoints){
        // Example: [a, b, c] becomes (1, a), (2, b), (3, c), in a list presized to the input
        // count.
        FList<IndexedWaypoint> indexedWaypoints = new FList<>(waypoints.size());
        int index = 1;
        for(Waypoint waypoint: waypoints){
            indexedWaypoints.add(new IndexedWaypoint(index++, waypoint));
        }
        return indexedWaypoints;
    }
    //endregion
}
