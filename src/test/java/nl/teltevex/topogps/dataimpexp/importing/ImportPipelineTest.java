/*
 * Drives imports end to end. It covers a view intent handled by DataImportManager and run in
 * DataImportService, direct FileImportTask imports of GPX, ZIP and KMZ files, a parse failure, and
 * a URL download through a local server. The server starts once for the class and AppServer is
 * pointed at it, so URL imports reach it. Each test reads its results back from the route and
 * waypoint caches. Imports land in the app's current folders unless a test sets them, so several
 * tests find their results as the first entry of the root folder.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportService;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportServiceCore;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.misc.AppServer;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

@RunWith(RobolectricTestRunner.class)
public class ImportPipelineTest {

    /**
     * The waypoint's media filename is a path relative to the GPX, matching the image entry the
     * ZIP test puts beside it. The trk and the rte each become a route.
     */
    static final String GPX = "<gpx xmlns:topogps=\"urn:x\">\n"
            + "<wpt lat=\"50.851\" lon=\"4.351\"><ele>20</ele><name>Spot</name><extensions><topogps:media>"
            + "<topogps:filename>trips/walk_images/a.jpg</topogps:filename></topogps:media></extensions></wpt>\n"
            + "<trk><name>Walk</name><trkseg><trkpt lat=\"50.85\" lon=\"4.35\"><ele>15.5</ele><time>2020-01-02T03:04:05Z</time></trkpt>"
            + "<trkpt lat=\"50.86\" lon=\"4.36\"><ele>17</ele><time>2020-01-02T03:05:05Z</time></trkpt></trkseg></trk>\n"
            + "<rte><name>Plan</name><rtept lat=\"50.84\" lon=\"4.34\"/><rtept lat=\"50.845\" lon=\"4.345\"/></rte></gpx>\n";

    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private static File serverData;
    private static LocalServer server;
    private TopoGPSApp app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Files written under this directory are served by the local server, which the URL test
        // relies on.
        serverData = Files.createTempDirectory("server").toFile();
        server = LocalServer.start(serverData);
        AppServer.setBaseURL(server.getBaseURL());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Resets the base URL once the server is gone.
        AppServer.setBaseURL(null);
    }

    @Before
    public void setUp() {
        app = (TopoGPSApp) RuntimeEnvironment.getApplication();
    }

    /** Delivers this test's broadcasts: the broadcast manager keeps undelivered ones for the next test. */
    @After
    public void deliverBroadcasts() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewIntentOfAGPXImportsIntoTheCurrentFolderAndShowsTheRoutesOnTheMap() throws Exception {
        RouteMetadataCache folders = new RouteMetadataCache(app);
        int folderLID = folders.createFolder("Trips", folders.getRootFolderLID());
        folders.close();
        // The import is expected to go into this folder because it is set as current.
        app.getCurrentFolder().routeFolderLID = folderLID;
        MapViewManager map = app.getMapViewManager();
        // DataImportManager is one shared instance, so the map and progress managers set here are
        // cleared again at the end of the test.
        DataImportManager manager = DataImportManager.getInstance();
        manager.setMapViewManager(map);
        ProgressBar bar = new ProgressBar(app);
        ProgressBarManager progress = new ProgressBarManager();
        progress.setProgressBar(bar);
        manager.setProgressBarManager(progress);

        // procesIntent only starts the service, and Robolectric does not run it. The started
        // intent is therefore taken and the service is built and started by hand.
        assertTrue(manager.procesIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(write("walk.gpx", GPX)))));
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<DataImportService> service = Robolectric.buildService(DataImportService.class, started).create().startCommand(0, 1);
        // Waits up to 1500 times 20 ms, that is 30 seconds, for the service to stop itself when
        // the import is done. The main looper is then idled so the results reach the map and the
        // progress bar.
        for (int i = 0; i < 1500 && !shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(20);
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        FList<Route> routes = routesIn(folderLID);
        assertEquals("[Walk, Plan]", routes.map(Route::getTitle).toString());
        RouteItem second = routes.get(0).getTracks().getTracks().get(0).getTrackPoints().get(1);
        assertEquals(17, second.getAltitude(), 0);
        assertEquals(Instant.parse("2020-01-02T03:05:05Z").toEpochMilli(), second.getTimeStamp().getTime());
        assertEquals("Spot", routes.get(0).getWaypoints().get(0).getTitle());
        assertEquals(2, routes.get(1).getTracks().getTracks().get(0).getTrackPoints().size());
        // The map is expected to show exactly the imported routes, in the same order.
        assertEquals(routes.map(Route::getLID), map.getRouteManager().getRouteLIDs());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        manager.setMapViewManager(null);
        manager.setProgressBarManager(null);
    }

    @Test
    public void aFileThatIsNotGPXReportsAParseErrorWithItsLine() throws Exception {
        // The third line opens trkseg but closes trk, so parsing fails there, and the error names
        // the file and that line.
        FList<FileImportError> errors = importFile(write("bad.gpx", "<gpx>\n<trk>\n<trkseg></trk>\n</gpx>\n"));
        assertEquals("bad.gpx could not be read: error on line 3.", errors.get(0).getDescription(app.getResources()));
    }

    @Test
    public void aZIPWithAGPXAndACSVWithImagesImportsIntoFolders() throws Exception {
        String csv = "id,title,latitude,longitude\n1,Bench,50.85,4.35\n2,Tree,50.86,4.36\n";
        // Entries come as name and text pairs. The GPX's media path points at the image beside it,
        // and pts_images/1 holds the image for the CSV row with id 1.
        File zip = zip("trip.zip", "trips/walk.gpx", GPX, "trips/walk_images/a.jpg", "jpeg a", "pts.csv", csv, "pts_images/1/x.jpg", "jpeg x");
        assertEquals(0, importFile(zip).size());

        // The GPX's directory becomes a route folder named trips under the root.
        FolderItem trips = routesIn(rootRouteFolder()).get(0);
        assertEquals("trips", trips.getTitle());
        Route walk = routesIn(trips.getLID()).get(0);
        assertEquals(1, walk.getWaypoints().get(0).getImageItems().size());
        // The image is copied out of the archive, so its path must name an existing file.
        assertTrue(new File(walk.getWaypoints().get(0).getImageItems().get(0).getPath()).isFile());
        WaypointCache cache = new WaypointCache(app);
        FList<Waypoint> waypoints = cache.loadItemsWithFolderLID(app.getCurrentFolder().waypointFolderLID);
        cache.close();
        // The CSV waypoints go straight into the current waypoint folder in file order, and only
        // Bench, id 1, gets an image.
        assertEquals("[Bench, Tree]", waypoints.map(Waypoint::getTitle).toString());
        assertEquals(1, waypoints.get(0).getImageItems().size());
        assertEquals(0, waypoints.get(1).getImageItems().size());
    }

    @Test
    public void aKMZFollowsItsNetworkLinksIntoTheirFolder() throws Exception {
        String doc = "<kml><Document><Folder><name>Trips</name>"
                + "<Placemark><name>P</name><Point><coordinates>4.35,50.85</coordinates></Point></Placemark>"
                + "<NetworkLink><name>A</name><Link><href>routes/a.kml</href></Link></NetworkLink>"
                + "<NetworkLink><name>B</name><Link><href>routes/b.kml</href></Link></NetworkLink></Folder></Document></kml>";
        // Both links are relative entries inside the archive, so they are followed.
        File kmz = zip("trip.kmz", "doc.kml", doc, "routes/a.kml", line("A"), "routes/b.kml", line("B"));
        assertEquals(0, importFile(kmz).size());

        FolderItem trips = routesIn(rootRouteFolder()).get(0);
        assertEquals("Trips", trips.getTitle());
        // Linked documents become routes in the folder that holds their NetworkLink, in link
        // order.
        assertEquals("[A, B]", routesIn(trips.getLID()).map(Route::getTitle).toString());
        WaypointCache cache = new WaypointCache(app);
        // The placemark lands in a waypoint folder created under the current one, found as its
        // first entry.
        Waypoint waypointFolder = cache.loadItemsWithFolderLID(app.getCurrentFolder().waypointFolderLID).get(0);
        assertEquals("[P]", cache.loadItemsWithFolderLID(waypointFolder.getLID()).map(Waypoint::getTitle).toString());
        cache.close();
    }

    @Test
    public void aURLIsDownloadedThroughTheSignedProxy() throws Exception {
        new File(serverData, "routes").mkdirs();
        Files.write(new File(serverData, "routes/12.gpx").toPath(), GPX.getBytes(StandardCharsets.UTF_8));
        String url = server.getBaseURL() + "/routes/12.gpx";
        // The URL is not fetched directly: the server is expected to see a request on its dl.php
        // proxy path.
        new DataImportServiceCore(app).processIntent(new Intent().putExtra(DataImportServiceCore.INTENT_KEY_URL, url));
        assertEquals("[Walk, Plan]", routesIn(rootRouteFolder()).map(Route::getTitle).toString());
        assertTrue(server.getRequestedPaths().contains("/routes/dl.php"));

        // A proxy request with made-up s and h values is refused with 403.
        URL forged = new URL(server.getBaseURL() + "/routes/dl.php?url=" + URLEncoder.encode(url, "UTF-8") + "&s=abc&h=00");
        assertEquals(403, ((HttpURLConnection) forged.openConnection()).getResponseCode());
    }

    private static String line(String name) {
        return "<kml><Placemark><name>" + name + "</name><LineString><coordinates>4.35,50.85 4.36,50.86</coordinates></LineString></Placemark></kml>";
    }

    /**
     * Runs one import and collects the errors passed to didFinishImporting, which are available
     * once importFile returns. Mapped items are ignored, and imported items go to the app's
     * current folders.
     */
    private FList<FileImportError> importFile(File file) throws IOException {
        FList<FileImportError> errors = new FList<>();
        FileImportTask task = new FileImportTask(app, temp.newFolder(), app.getCurrentFolder());
        task.setListener(new FileImportListener() {
            @Override public void didImportMapItems(FList<MapItem> mapItems) { }

            @Override public void didFinishImporting(FList<FileImportError> e) { errors.addAll(e); }
        });
        task.importFile(file, null);
        return errors;
    }

    private int rootRouteFolder() {
        RouteMetadataCache folders = new RouteMetadataCache(app);
        int root = folders.getRootFolderLID();
        folders.close();
        return root;
    }

    private FList<Route> routesIn(int folderLID) {
        RouteCache cache = new RouteCache(app);
        FList<Route> routes = cache.loadItemsWithFolderLID(folderLID);
        cache.close();
        return routes;
    }

    /**
     * Writes the text as UTF-8 under the temporary root and returns the file.
     */
    private File write(String name, String text) throws IOException {
        File file = new File(temp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A ZIP of the given name and text pairs. */
    private File zip(String name, String... entries) throws IOException {
        // Entries must come in pairs; an odd count reads past the end of the array after the last
        // name.
        File file = new File(temp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }
}
