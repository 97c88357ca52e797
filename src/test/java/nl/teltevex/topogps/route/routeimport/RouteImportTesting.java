/*
 * Shared setup for the route import tests. It copies the sample route files into a fresh temporary
 * server data folder. It creates a new folder and makes it the app's current route folder. It then
 * runs the import service that the code under test started, polling the route cache until that
 * folder holds routes. Make the folder first, then trigger the import, then call
 * runImportAndListRoutesInFolder.
 */
package nl.teltevex.topogps.route.routeimport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportService;
import nl.teltevex.topogps.route.Route;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The import tests' setup: the server data with the sample routes, a new current route folder. */
public class RouteImportTesting {

    /** A server data folder with the sample routes. */
    public static File sampleRoutesFolder() throws IOException {
        // The files go into a routes subfolder and the parent is returned, so the server serves
        // them at base URL + "/routes/1.gpx". Source paths are relative to the working directory.
        File routes = new File(Files.createTempDirectory("server").toFile(), "routes");
        routes.mkdirs();
        for (String name : List.of("1.gpx", "1.json", "2.gpx", "2.json")) {
            Files.copy(Paths.get("stubs/server/data/routes", name), new File(routes, name).toPath());
        }
        return routes.getParentFile();
    }

    /** A new folder in the root, made the current route folder; its LID. */
    public static int makeNewCurrentRouteFolder() {
        TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
        RouteMetadataCache folders = new RouteMetadataCache(app);
        int folderLID = folders.createFolder("Imports", folders.getRootFolderLID());
        folders.close();
        // Setting the app's current folder directly makes the next import write its routes there.
        app.getCurrentFolder().routeFolderLID = folderLID;
        return folderLID;
    }

    /** Runs the import service that was started; the titles of the routes then in the folder. */
    public static List<String> runImportAndListRoutesInFolder(int folderLID) throws InterruptedException {
        TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
        // Takes the recorded startService intent and runs DataImportService by hand, through
        // create and then startCommand, because Robolectric only records started services.
        Robolectric.buildService(DataImportService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        List<String> titles = List.of();
        // Polls up to 1000 times, 10 ms apart, with a fresh RouteCache each round so newly saved
        // routes are seen. It stops at the first non-empty result and returns an empty list on
        // timeout.
        for (int i = 0; i < 1000 && titles.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            RouteCache cache = new RouteCache(app);
            titles = cache.loadItemsWithFolderLID(folderLID).map(Route::getTitle);
            cache.close();
        }
        return titles;
    }
}
