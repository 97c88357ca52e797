/*
 * run downloads the GPX with HttpURLConnection and parses it with GPXParser. It gathers the routes
 * in a list that is posted once parsing ends. All listener calls go through post on a main-looper
 * Handler. Nothing here deletes tempDirectory; getTempDirectory exposes it.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import nl.teltevex.topogps.dataimpexp.dataformats.ParserListener;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXParser;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.routeimport.ImportURLBuilder;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.tools.FilesTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Downloads the GPX of one route of the route server into a temporary folder of its own and
 * parses it, without saving anything. Run it on a background thread; the listener hears on the
 * main thread, and no more once the task is cancelled.
 */
public class TopoRoutePreviewImportTask implements Runnable {

    private final int uid;
    private final File tempDirectory;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is read on the main thread and may be set from any thread.
     */
    private volatile TopoRoutePreviewImportListener listener = null;
    private volatile boolean cancelled = false;

    public TopoRoutePreviewImportTask(Context context, int uid) {
        this.uid = uid;
        // run makes sure this folder exists before downloading.
        this.tempDirectory = FilesTools.generateRandomEmptyDirectory(getBaseTemporaryDirectory(context));
    }

    /** The folder that holds the temporary folders of all previews. */
    public static File getBaseTemporaryDirectory(Context context) {
        return new File(context.getCacheDir(), "routePreviews");
    }

    public File getTempDirectory() {
        return tempDirectory;
    }

    public void setListener(TopoRoutePreviewImportListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        final FList<Route> routes = new FList<>();
        try {
            // Returning here also skips the final post, so a task cancelled before it starts
            // reports nothing.
            if (cancelled) return;
            // A folder that can't be made ends up in the catch, so an empty list is posted.
            if (!FilesTools.checkIfExistsOrCreateDirectory(tempDirectory)) throw new IOException("No folder " + tempDirectory);
            File file = new File(tempDirectory, uid + ".gpx");
            download(file);
            GPXParser parser = new GPXParser();
            parser.setBaseImageFilePath(tempDirectory);
            parser.setListener(new ParserListener() {
                @Override
                public void parserDidUpdateProgress(double progress) {
                    post(() -> listener.didUpdateProgress(progress));
                }

                @Override
                public void parserDidReadRoute(Route route) {
                    // Collected on the parsing thread; the list goes out only after parse returns.
                    routes.add(route);
                }

                @Override
                public void parserDidReadWaypoints(FList<Waypoint> waypoints, String folderPath) {
                }
            });
            // A cancel during the download skips parsing but still reaches the final post, which
            // post then suppresses.
            if (!cancelled) parser.parse(file);
        } catch (Exception e) {
            // Any failure, a half-parsed file included, yields an empty list rather than partial
            // routes.
            routes.clear();
        }
        post(() -> listener.didReadRoutes(routes));
    }

    private void download(File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) ImportURLBuilder.makeRouteURLWithUID(uid).openConnection();
        // Connect and read timeouts of 15 seconds each keep a stalled server from blocking the
        // worker indefinitely.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200 becomes an IOException; finally always disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Route " + uid + ": HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                StreamTools.writeToFile(in, file);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void post(Runnable callback) {
        mainHandler.post(() -> {
            // The check runs when the callback runs on the main thread, not when it is posted, so
            // a cancel in between still stops it.
            if (!cancelled && listener != null) callback.run();
        });
    }
}
