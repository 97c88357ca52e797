/*
 * Round-trips saved routes and waypoints through the file export handlers and back, either through
 * the GPX parser or through the full file import. Each case creates folders in the metadata
 * caches, saves items into them and builds a list of MapItem folder references. A
 * FileExportRouteHandler or FileExportWaypointHandler then writes through a FileExportDataWriter,
 * whose finish returns the written files. Uncompressed exports put each folder's file in a
 * directory named after the folder. ZIP exports are named by the title passed to finish and, with
 * images included, carry the image files so imported items get their images back.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.CurrentFolder;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.RouteWaypointCache;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.database.newfolder.WaypointMetadataCache;
import nl.teltevex.topogps.dataimpexp.dataformats.ParserRecorder;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXParser;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers.FileExportRouteHandler;
import nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers.FileExportWaypointHandler;
import nl.teltevex.topogps.dataimpexp.importing.FileImportTask;
import nl.teltevex.topogps.dataimpexp.importing.RouteImportHandler;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RouteStyle;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

@RunWith(RobolectricTestRunner.class)
public class FileExportRoundTripTest {

    private static final RouteStyle STYLE = new RouteStyle(0xffff0000, 4);
    /**
     * Ends in three zeros, so it is a whole second, and the exact millisecond comparisons in
     * assertRoute do not depend on sub-second precision surviving a format.
     */
    private static final long T0 = 1577934245000L;

    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private TopoGPSApp app;

    @Before
    public void setUp() {
        app = (TopoGPSApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void routesExportAsGPXAndAsAKMZWithImagesThatImportsBack() throws Exception {
        RouteMetadataCache routeFolders = new RouteMetadataCache(app);
        int tours = routeFolders.createFolder("Tours", routeFolders.getRootFolderLID());
        int imported = routeFolders.createFolder("Imported", routeFolders.getRootFolderLID());
        routeFolders.close();
        Route route = new Route();
        route.setTitle("Walk & talk");
        route.getTracks().startTrack();
        route.getTracks().addTrackPoint(point(50.85, 4.35, 15, T0));
        route.getTracks().addTrackPoint(point(50.86, 4.36, 17, T0 + 60000));
        route.addWaypoint(waypoint("Spot", 50.851, 4.351));
        // Saving through the import handler stores the route and its waypoint in Tours. The export
        // below starts from that folder, not from this route object.
        new RouteImportHandler(app, tours).save(route, null);
        FList<Object> folder = new FList<>();
        // The MapItem names the folder by its LID, so the handler exports everything in Tours.
        folder.add(new MapItem(tours, MapElementType.ROUTE));

        FileExportDataWriter writer = new FileExportDataWriter(temp.newFolder(), FileExportCompressionMethod.NONE);
        FileExportRouteHandler gpx = new FileExportRouteHandler(writer, FileExportRouteDataFormat.GPX, null, new FileExportImageParameters(), STYLE, app);
        gpx.export(folder);
        // With no compression, finish returns the GPX itself, written inside a directory named
        // Tours.
        File gpxFile = writer.finish(null, "zip").get(0);
        assertEquals("Tours", gpx.getSuggestedArchiveTitle());
        // The title keeps its ampersand in the file name.
        assertEquals("Tours/Walk & talk.gpx", gpxFile.getParentFile().getName() + "/" + gpxFile.getName());
        String text = new String(Files.readAllBytes(gpxFile.toPath()), StandardCharsets.UTF_8);
        assertRoute(new ParserRecorder().run(new GPXParser(), gpxFile, text, null).routes.get(0));

        FileExportImageParameters images = new FileExportImageParameters();
        images.includeImagesInCompressedFile = true;
        writer = new FileExportDataWriter(temp.newFolder(), FileExportCompressionMethod.ZIP);
        FileExportRouteHandler kml = new FileExportRouteHandler(writer, FileExportRouteDataFormat.KML, null, images, STYLE, app);
        kml.export(folder);
        // The suggested title, Tours, names the archive, and kmz sets its extension.
        File kmz = writer.finish(kml.getSuggestedArchiveTitle(), "kmz").get(0);
        assertEquals("Tours.kmz", kmz.getName());
        CurrentFolder into = new CurrentFolder();
        into.routeFolderLID = imported;
        // Importing into Imported is expected to recreate Tours as a subfolder holding the route.
        new FileImportTask(app, temp.newFolder(), into).importFile(kmz, null);
        FolderItem toursBack = routesIn(imported).get(0);
        assertEquals("Tours", toursBack.getTitle());
        assertRoute(routesIn(toursBack.getLID()).get(0));
        WaypointCache waypoints = new WaypointCache(app);
        // The route's waypoints are imported into a waypoint folder of their own, the first entry
        // under the root waypoint folder. Spot sits inside it with the image that came along in
        // the archive.
        Waypoint toursWaypoints = waypoints.loadItemsWithFolderLID(rootWaypointFolder()).get(0);
        Waypoint spot = waypoints.loadItemsWithFolderLID(toursWaypoints.getLID()).get(0);
        waypoints.close();
        assertEquals("Spot", spot.getTitle());
        assertEquals(1, spot.getImageItems().size());
    }

    @Test
    public void waypointFoldersExportAsAGPXEachAndACSVZIPWithImagesImportsBack() throws Exception {
        WaypointMetadataCache folders = new WaypointMetadataCache(app, WaypointType.NORMAL);
        int a = folders.createFolder("A", folders.getRootFolderLID());
        int b = folders.createFolder("B", folders.getRootFolderLID());
        int back = folders.createFolder("Back", folders.getRootFolderLID());
        folders.close();
        WaypointCache cache = new WaypointCache(app, a);
        Waypoint north = waypoint("North", 51.5, 4.25);
        // The image row is then saved on its own, tied to the waypoint's unique ID, so the image
        // belongs to the stored waypoint.
        cache.saveItem(north);
        ImageItem image = north.getImageItems().get(0);
        image.setUniqueParentID(north.getUniqueID());
        cache.getImagesCache().saveItem(image, image.getPath());
        // Switching the cache's folder makes the next save land in B.
        cache.setCurrentFolder(b);
        cache.saveItem(waypoint("South", 50.5, 4.75));
        cache.close();
        FList<Object> items = new FList<>();
        items.add(new MapItem(a, MapElementType.NORMAL_WAYPOINT));
        items.add(new MapItem(b, MapElementType.NORMAL_WAYPOINT));

        File directory = temp.newFolder();
        FileExportDataWriter writer = new FileExportDataWriter(directory, FileExportCompressionMethod.NONE);
        new FileExportWaypointHandler(writer, FileExportWaypointDataFormat.GPX, null, new FileExportImageParameters(), app).export(items);
        // Each folder becomes its own GPX in a directory of its name. Paths are made relative to
        // the export directory for comparison.
        assertEquals("[A/A.gpx, B/B.gpx]", writer.finish(null, "zip").map(f -> directory.toPath().relativize(f.toPath()).toString()).toString());
        File southFile = new File(directory, "B/B.gpx");
        String text = new String(Files.readAllBytes(southFile.toPath()), StandardCharsets.UTF_8);
        assertEquals("South", new ParserRecorder().run(new GPXParser(), southFile, text, null).waypoints.get(0).getTitle());

        // A folder of a route's waypoints is read from the route waypoints.
        WaypointMetadataCache routeFolders = new WaypointMetadataCache(app, WaypointType.ROUTE);
        int stops = routeFolders.createFolder("Stops", routeFolders.getRootFolderLID());
        routeFolders.close();
        RouteWaypointCache routeWaypoints = new RouteWaypointCache(app);
        routeWaypoints.setCurrentFolder(stops);
        Waypoint stop = new Waypoint(new DBPoint(50.9, 4.1));
        stop.setTitle("Stop");
        routeWaypoints.saveItem(stop);
        routeWaypoints.close();
        writer = new FileExportDataWriter(temp.newFolder(), FileExportCompressionMethod.NONE);
        new FileExportWaypointHandler(writer, FileExportWaypointDataFormat.GPX, null, new FileExportImageParameters(), app)
                .export(new FList<>(java.util.Collections.singletonList(new MapItem(stops, MapElementType.ROUTE_WAYPOINT))));
        File stopsFile = writer.finish(null, "zip").get(0);
        text = new String(Files.readAllBytes(stopsFile.toPath()), StandardCharsets.UTF_8);
        assertEquals("Stop", new ParserRecorder().run(new GPXParser(), stopsFile, text, null).waypoints.get(0).getTitle());

        FileExportImageParameters images = new FileExportImageParameters();
        images.includeImagesInCompressedFile = true;
        writer = new FileExportDataWriter(temp.newFolder(), FileExportCompressionMethod.ZIP);
        // Dropping B leaves only A, so the ZIP holds one CSV and North's image.
        items.remove(1);
        new FileExportWaypointHandler(writer, FileExportWaypointDataFormat.CSV, null, images, app).export(items);
        CurrentFolder into = new CurrentFolder();
        into.waypointFolderLID = back;
        // The archive titled A imports into Back as a folder A holding North.
        new FileImportTask(app, temp.newFolder(), into).importFile(writer.finish("A", "zip").get(0), null);
        cache = new WaypointCache(app);
        Waypoint aBack = cache.loadItemsWithFolderLID(back).get(0);
        Waypoint northBack = cache.loadItemsWithFolderLID(aBack.getLID()).get(0);
        cache.close();
        assertEquals("A", aBack.getTitle());
        assertEquals("North", northBack.getTitle());
        // 4.25 was passed as lon to the helper, so this checks that the CSV keeps the two
        // coordinates apart.
        assertEquals(4.25, northBack.getPositionWGS().y, 1e-6);
        assertEquals(1, northBack.getImageItems().size());
    }

    /**
     * Builds a track point with a height and a time in epoch milliseconds.
     */
    private static RouteItem point(double lat, double lon, double altitude, long time) {
        RouteItem item = new RouteItem(lat, lon);
        item.setAltitude(altitude);
        item.setTimeStamp(new Date(time));
        return item;
    }

    /**
     * Gives the waypoint one image backed by a real file in the temporary folder. The file holds
     * only a short text, which is enough because the tests only count images.
     * TemporaryFolder.newFile fails on an existing name, so titles must differ within one test.
     */
    private Waypoint waypoint(String title, double lat, double lon) throws IOException {
        Waypoint waypoint = new Waypoint(new DBPoint(lat, lon));
        waypoint.setTitle(title);
        File jpg = temp.newFile(title + ".jpg");
        Files.write(jpg.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        ImageItem image = new ImageItem();
        image.setPath(jpg.getPath());
        waypoint.getImageItems().add(image);
        return waypoint;
    }

    /**
     * Checks what every round trip must keep: the title, the point count, and the second point's
     * longitude, height and time.
     */
    private static void assertRoute(Route route) {
        assertEquals("Walk & talk", route.getTitle());
        FList<RouteItem> points = route.getTracks().getTracks().get(0).getTrackPoints();
        assertEquals(2, points.size());
        assertEquals(4.36, points.get(1).getLon(), 1e-6);
        assertEquals(17, points.get(1).getAltitude(), 0);
        assertEquals(T0 + 60000, points.get(1).getTimeStamp().getTime());
    }

    /**
     * Loads the entries of a route folder. Subfolders come back as entries too, which is how the
     * tests reach imported folders and their LIDs.
     */
    private FList<Route> routesIn(int folderLID) {
        RouteCache cache = new RouteCache(app);
        FList<Route> routes = cache.loadItemsWithFolderLID(folderLID);
        cache.close();
        return routes;
    }

    /**
     * Opens the normal waypoint folder cache only to read the root LID, then closes it.
     */
    private int rootWaypointFolder() {
        WaypointMetadataCache folders = new WaypointMetadataCache(app, WaypointType.NORMAL);
        int root = folders.getRootFolderLID();
        folders.close();
        return root;
    }
}
