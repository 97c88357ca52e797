/*
 * Exports routes as GPX or KML files through the shared data writer, descending into route folders
 * recursively and adding each route that has non-empty tracks to exportedRoutes. Each route
 * written counts one unit of progress, matching the per-route value estimateWorkLoad returns. For
 * KML written to a ZIP archive, export first opens a "routes" folder, then records folder pushes,
 * pops and written file names in folderSummary while exporting. After all items it replays that
 * record into a doc.kml file of network links. A suggested archive title is set after the items
 * are processed, from the base folder names or the exported routes.
 */
package nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXExportParameters;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXExporter;
import nl.teltevex.topogps.dataimpexp.dataformats.kml.KMLExporter;
import nl.teltevex.topogps.dataimpexp.dataformats.kml.KMLLineStyle;
import nl.teltevex.topogps.dataimpexp.dataformats.kml.KMLNetworkLink;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportImageParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRouteDataFormat;
import nl.teltevex.topogps.dataimpexp.exporting.FolderItemTask;
import nl.teltevex.topogps.dataimpexp.exporting.FolderItemTaskList;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElement;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteStyle;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;

public class FileExportRouteHandler extends FileExportItemHandler {

    private final Context                                   context;
    private final FileExportRouteDataFormat                 dataFormat;
    private final ProjectionID                              preferredSRSID;
    private final RouteStyle                                style;
    /**
     * Work units reported for one exported non-folder route; estimateWorkLoad returns the same
     * value so progress and estimate use one scale.
     */
    private final double                                    defaultRouteLoad    = 1.0;
    /**
     * Routes actually written, in export order; used for the suggested title and returned as a
     * copy by getExportedRoutes.
     */
    private final FList<Route>                              exportedRoutes      = new FList<>();
    private       GPXExportParameters                       gpxExportParameters = new GPXExportParameters();

    private final String                                    localized_name_route         = "route";
    private final String                                    localized_name_routes        = "routes";
    /**
     * Ordered push-folder, pop-folder and item tasks; only exportKML adds items, and finishKMZ
     * replays the tasks into doc.kml.
     */
    private final FolderItemTaskList<FileReference>         folderSummary                = new FolderItemTaskList<>();

    public FileExportRouteHandler(FileExportDataWriter dataWriter,
                                  FileExportRouteDataFormat routeDataFormat,
                                  ProjectionID preferredSRSID,
                                  FileExportImageParameters imageParameters,
                                  RouteStyle routeStyle,
                                  Context context
                                  )
    {
        super(dataWriter, imageParameters);
        this.context       = context;
        this.dataFormat    = routeDataFormat;
        this.preferredSRSID = preferredSRSID;
        this.style          = routeStyle;
    }

    /**
     * Replaces the default parameters; only GPX exporters created after this call use them.
     */
    public void setGpxExportParameters(GPXExportParameters gpxExportParameters) {
        this.gpxExportParameters = gpxExportParameters;
    }

    @Override
    public void export(FList<Object> items) throws FileExportException
    {
        // The KMZ wrapper folder is opened only for KML output to a ZIP; it must happen before any
        // item is exported so every route file lands inside it.
        if (dataFormat != null) {
            if (dataFormat == FileExportRouteDataFormat.KML) {
                if (dataWriter.getCompressionMethod() == FileExportCompressionMethod.ZIP) {
                    prepareKMZ();
                }
            }
        }

        for(Object item : items) {
            exportItem(item);
        }

        // Set suggested title for files.
        if (getBaseFolderNames().size() == 1) {
            // When exactly one base folder name is recorded, it becomes the title; otherwise the
            // title comes from the exported routes.
            suggestedArchiveTitle = getBaseFolderNames().getFirst();
        } else {
            suggestedArchiveTitle = getSuggestedTitle(exportedRoutes);
        }

        if (dataFormat != null) {
            if (dataFormat == FileExportRouteDataFormat.KML) {
                if (dataWriter.getCompressionMethod() == FileExportCompressionMethod.ZIP) {
                    finishKMZ();
                }
            }
        }
    }

    private String getSuggestedTitle(FList<Route> exportedRoutes) {
        // No route was written, so no title is suggested.
        if (exportedRoutes.size() == 0) {
            return null;
        } else if (exportedRoutes.size() == 1) {
            return exportedRoutes.get(0).getTitle();
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFormat.setTimeZone(TimeZone.getDefault());
            String dateString = dateFormat.format(new Date());
            // Three routes give "routes_" plus today's yyyy-MM-dd date plus "_3".
            return String.format(Locale.US, "%s_%s_%d", localized_name_routes, dateString, exportedRoutes.size());
        }
    }

    private void exportItem(Object item) throws FileExportException {
        // Runs once per top-level item, before any of its work.
        shouldContinue();

        // Items of any other type are skipped without error.
        if (item instanceof Route) {
            export((Route) item);
        } else if (item instanceof MapElement) {
            export((MapElement) item);
        }
    }

    private void export(MapElement mapElement) throws FileExportException {
        // Non-route elements and negative LIDs are ignored, as is an LID the cache cannot resolve.
        if (mapElement.getMapElementType() != MapElementType.ROUTE)
            return;

        int routeLID = mapElement.getLID();
        if (routeLID < 0) {
            return;
        }

        Route route = loadRouteWithLID(routeLID);
        if (route == null) {
            return;
        }
        export(route);
    }

    private void export(Route route) throws FileExportException
    {
        // A folder's contents are exported first; the folder route itself then still passes
        // through the track check below.
        if (route.isFolder()) {
            exportFolder(route);
        }

        if (!route.getTracks().containsNonEmptyTracks()) {
            // Skipped routes report no progress and are not added to exportedRoutes.
            return; // Ignore routes without tracks.
        }

        if (imageParameters.includeImagesSeparately) {
            exportImagesSeparately(route);
        }

        if (dataFormat != null) {
            switch (dataFormat) {
                case GPX: exportGPX(route); break;
                case KML: exportKML(route); break;
                // An unhandled format returns before progress is reported; a null format still
                // counts the route as exported.
                default: return;
            }
        }

        didPerformWork(defaultRouteLoad);
        exportedRoutes.add(route);
    }

    private void exportFolder(Route folder) throws FileExportException {
        if (!folder.isFolder()) {
            return;
        }
        // "folder" is used when the title is null, so push and summary always get a name.
        String folderTitle = StringTools.nonNull(folder.getTitle(), "folder");

        RouteCache routeCache = new RouteCache(context);
        FList<Route> allChildren = routeCache.loadItemsWithFolderLID(folder.getLID());
        // The cache is closed before any child is exported; each child reload opens its own cache.
        routeCache.close();

        // Returning before pushFolder keeps folder pushes and pops balanced when loading fails.
        if (allChildren == null) {
            return;
        }

        pushFolder(folderTitle);
        folderSummary.addTask(FolderItemTask.pushFolder(folderTitle));

        // Plain routes are exported before subfolders, so in doc.kml a folder's files precede its
        // nested folders.
        FList<Route> children     = allChildren.filter(item -> !item.isFolder());
        FList<Route> subFolders   = allChildren.filter(FolderItem::isFolder);

        for(Route child : children) {
            // Each child is wrapped as a map item, so it is reloaded by LID and checked like any
            // selected element.
            export(new MapItem(child.getLID(), MapElementType.ROUTE));
        }
        for(Route subFolder : subFolders) {
            exportFolder(subFolder);
        }

        // Both pops mirror the pushes above, keeping the writer's folder path and the doc.kml
        // nesting in step.
        popFolder();
        folderSummary.addTask(FolderItemTask.popFolder());
    }

    @Override
    public double estimateWorkLoad(Object item) {
        if (item instanceof Route) {
            Route route = (Route)item;
            if (route.isFolder()) {
                return estimateWorkloadFolder(route.getLID());
            } else {
                return defaultRouteLoad;
            }
        } else if (item instanceof MapElement) {
            MapElement mapElement = (MapElement) item;
            if (mapElement.getMapElementType() == MapElementType.ROUTE) {
                // The route is loaded only to learn whether it is a folder.
                Route route = loadRouteWithLID(mapElement.getLID());
                if (route == null) {
                    return 0.0;
                }
                if (route.isFolder()) {
                    return estimateWorkloadFolder(route.getLID());
                } else {
                    return defaultRouteLoad;
                }
            }
        }
        return 0.0;
    }

    private double estimateWorkloadFolder(int folderLID) {
        RouteMetadataCache metadataCache = new RouteMetadataCache(context);
        double workload = 0.0;
        try {
            // Any failure leaves the estimate at 0.0; the cache is closed in every case.
            workload = metadataCache.getDescendantNonFolderLIDs(folderLID).size();
        } catch (Exception e) {
        } finally {
            metadataCache.close();
        }
        return workload;
    }

    public FList<Route> getExportedRoutes() {
        // Callers get a separate list, so adding to or removing from it leaves the handler's
        // record unchanged.
        return exportedRoutes.shallowCopy();
    }

    private Route loadRouteWithLID(int lid) {
        RouteCache routeCache = new RouteCache(context);
        Route route           = routeCache.loadItemWithLID(lid);
        routeCache.close();
        return route;
    }

    private void exportImagesSeparately(Route route)
    {
        // Image files of the route's waypoints are collected into exportedImagePaths for the base
        // class to handle.
        FList<File> imgFiles = imageFilePaths(route.getWaypoints());
        exportedImagePaths.addAll(imgFiles);
    }

    private void exportGPX(Route route) throws FileExportException
    {
        // Starts as null so the finally block destroys the exporter only if construction
        // succeeded.
        GPXExporter<FileExportException> gpxExporter = null;
        try {
            gpxExporter = new GPXExporter<>(dataWriter);
            gpxExporter.setExportParameters(gpxExportParameters);
            String title = StringTools.nonNull(route.getTitle(), localized_name_route);
            if (imageParameters.includeImagesInCompressedFile) {
                if (dataWriter.writesToCompressedFile()) {
                    FList<File> imagePaths = imageFilePaths(route.getWaypoints());
                    // Images are written into the archive under the route title before the GPX
                    // file is created; the returned paths let the GPX refer to them.
                    gpxExporter.archiveImagePaths = dataWriter.export(imagePaths, title, null, false);
                }
            }
            // The file must be created before exportRoute, because the exporter writes through the
            // same data writer.
            dataWriter.createFile(title, "gpx");
            gpxExporter.exportRoute(route);
        } finally {
            if (gpxExporter != null) {
                gpxExporter.destroy();
            }
        }
    }

    private void exportKML(Route route) throws FileExportException
    {
        KMLExporter kmlExporter = new KMLExporter();
        try {
            kmlExporter.setDataWriter(dataWriter);
            String title = StringTools.nonNull(route.getTitle(), localized_name_route);
            if (imageParameters.includeImagesInCompressedFile) {
                if (dataWriter.writesToCompressedFile()) {
                    FList<File> imagePaths = imageFilePaths(route.getWaypoints());
                    // Same image handling as GPX, but the returned paths go to the KML exporter as
                    // relative image paths.
                    kmlExporter.setRelativeImagePaths(dataWriter.export(imagePaths, title, null, true));
                }
            }
            String filename = dataWriter.createFile(title, "kml");
            // The name returned by createFile is recorded with the route title, so finishKMZ can
            // link to the file; this is only replayed for ZIP output.
            folderSummary.addTask(FolderItemTask.item(new FileReference(filename, route.getTitle())));
            kmlExporter.export(route, new KMLLineStyle(style.lineColor, style.lineWidthInPoints), context.getResources());
        } finally {
            kmlExporter.destroy();
        }
    }

    private void prepareKMZ() throws FileExportException {
        if (dataWriter.getCompressionMethod() != FileExportCompressionMethod.ZIP) {
            return;
        }
        // Opens the archive-level "routes" folder that finishKMZ closes.
        setBaseFolderLevel(2);
        pushFolder(localized_name_routes);
    }

    private void finishKMZ() throws FileExportException {
        if (dataWriter.getCompressionMethod() != FileExportCompressionMethod.ZIP) {
            return;
        }

        // Closes the "routes" folder opened in prepareKMZ before the root doc.kml is written.
        popFolder();

        // With no recorded route files, no doc.kml is produced.
        if (folderSummary.getAllItems().size() == 0) {
            return;
        }

        // Created after all route files, so it can reference every one of them.
        dataWriter.createFile("doc", "kml");

        KMLExporter kmlExporter = new KMLExporter();
        try {
            kmlExporter.setDataWriter(dataWriter);
            kmlExporter.getBuilder().appendHeader();
            for(FolderItemTask<FileReference> task : folderSummary.getTasks()) {
                switch (task.getType()) {
                    case PUSH_FOLDER:
                        // Folder tasks become nested KML folders in the order they were recorded.
                        kmlExporter.getBuilder().pushFolder(task.getFolderName());
                        break;
                    case POP_FOLDER:
                        kmlExporter.getBuilder().popFolder();
                        break;
                    case ADD_ITEM:
                        FileReference fileReference = task.getItem();
                        // Each written route file becomes a network link, using the recorded file
                        // path and route title.
                        KMLNetworkLink networkLink  = new KMLNetworkLink(fileReference.path, fileReference.name);
                        kmlExporter.getBuilder().append(networkLink);
                        break;
                }
            }
            kmlExporter.getBuilder().appendFooter();
        } finally {
            kmlExporter.destroy();
        }
    }
}
