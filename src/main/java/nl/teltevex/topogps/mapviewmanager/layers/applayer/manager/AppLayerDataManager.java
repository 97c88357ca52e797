/*
 * Keeps one SQLite database file per app layer in the app's database directory and opens an
 * AppLayerPlanner on each file lazily. One shared daemon thread runs the downloads, so two fetches
 * never overlap. A finished download is renamed onto the layer's file. dataDidChange, posted to
 * the main thread, then closes and drops the cached planner, so the next getPlanner opens the new
 * file. Whether a layer shows combines a stored switch per layer with the access predicate.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import nl.teltevex.topogps.mapviewmanager.geometry.network.AppLayerDatabase;
import nl.teltevex.topogps.mapviewmanager.geometry.network.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.misc.AppServer;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Predicate;
import nl.teltevex.topogps.tools.network.NetworkConnection;

/**
 * The network data of the app layers, one database per layer, and which layers are shown. The data
 * comes from the layer-data server: "/layerdata/versions" gives the newest version per layer, and
 * "/layerdata/LAYERID.json" the data. The listeners are told on the main thread when data or the
 * shown layers change.
 */
public class AppLayerDataManager {
    /**
     * The full key is this prefix plus the constant name, and the stored value is 1 or 0.
     */
    private static final String ACTIVE_KEY = "appLayerActive.";
    /**
     * Static, so every instance queues its fetches on the same single thread. As a daemon thread,
     * it does not by itself keep the process alive.
     */
    private static final ExecutorService downloader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "app-layer-data");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final Preferences preferences;
    private final Predicate<AppLayerID> hasAccess;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cache of open planners, guarded by this. getPlanner fills it and dataDidChange empties it.
     */
    private final EnumMap<AppLayerID, AppLayerPlanner> planners = new EnumMap<>(AppLayerID.class);
    /**
     * Run in the order they were added. notifyListeners loops over a copy, so a listener may
     * remove itself while it runs.
     */
    private final FList<Runnable> listeners = new FList<>();

    /** hasAccess tells which layers the user may see (the map access). */
    public AppLayerDataManager(Context context, Preferences preferences, Predicate<AppLayerID> hasAccess) {
        this.context = context;
        this.preferences = preferences;
        this.hasAccess = hasAccess;
    }

    /**
     * Off the main thread: downloads the data of each layer whose version on the server is newer
     * than the local one, and puts it in place of the local database. Offline or on a failed
     * answer the data stays as it is.
     */
    public Future<?> fetchUpdateInformationAndDownloadNecessaryUpdates() {
        return downloader.submit(() -> {
            // Offline, nothing is fetched and the local files stay as they are.
            if (!NetworkConnection.getInstance(context).hasInternetConnection()) return;
            try {
                // The answer maps each constant name to an integer version.
                JSONObject versions = new JSONObject(get("versions"));
                for (AppLayerID id : AppLayerID.values()) {
                    File file = databaseFile(id);
                    // A layer missing from the answer counts as version 0. For example, server 5
                    // against local 4 downloads, while 4 against 4 skips.
                    if (versions.optInt(id.name(), 0) <= AppLayerDatabase.versionOf(file)) continue;
                    // Built under a .download name beside the database, so the database in use is
                    // replaced only by a finished file.
                    File download = new File(file.getPath() + ".download");
                    try {
                        AppLayerDatabase.create(download, new JSONObject(get(id.name() + ".json")));
                    } catch (JSONException e) {
                        // Bad JSON for one layer removes only its partial file and moves on to the
                        // next layer. An IOException, by contrast, leaves the loop through the
                        // outer catch and ends the whole pass.
                        download.delete();
                        continue;
                    }
                    // A failed rename sends no notice. A successful one hands the planner swap to
                    // the main thread.
                    if (download.renameTo(file)) mainHandler.post(() -> dataDidChange(id));
                }
            } catch (IOException | JSONException e) {
                // Tried again at the next start.
            }
        });
    }

    private static String get(String path) throws IOException {
        // The path is appended to the base URL, for example "versions" or
        // "HIKING_NODE_NETWORK.json".
        HttpURLConnection connection = (HttpURLConnection) new URL(AppServer.getBaseURL() + "/layerdata/" + path).openConnection();
        // Fifteen seconds to connect and fifteen per read, so a stalled server ends the pass with
        // an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200 becomes an IOException and is handled like a network
            // failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // In finally, so the connection is released whatever the outcome.
            connection.disconnect();
        }
    }

    private File databaseFile(AppLayerID id) {
        // For example, applayer_BICYCLE_NODE_NETWORK.db in the app's database directory.
        return context.getDatabasePath("applayer_" + id.name() + ".db");
    }

    private void dataDidChange(AppLayerID id) {
        AppLayerPlanner planner;
        // Only the removal from the map is locked; closing happens outside the lock.
        synchronized (this) {
            planner = planners.remove(id);
        }
        // Nothing is reopened here; the next getPlanner opens the replaced file.
        if (planner != null) planner.getDatabase().close();
        notifyListeners();
    }

    /** The planner on the layer's network, or null while no data has been downloaded. */
    public synchronized AppLayerPlanner getPlanner(AppLayerID id) {
        // Synchronized, so two threads never open two databases for one layer. A layer without a
        // file is not cached and is checked again on the next call.
        AppLayerPlanner planner = planners.get(id);
        if (planner == null && databaseFile(id).exists()) {
            planner = new AppLayerPlanner(new AppLayerDatabase(databaseFile(id)), id);
            planners.put(id, planner);
        }
        return planner;
    }

    /** Whether the layer is switched on and the user has access to it. */
    public boolean isActive(AppLayerID id) {
        // Losing access hides a layer without clearing its stored switch, so it comes back once
        // access returns.
        return preferences.getInt(ACTIVE_KEY + id.name()) != 0 && hasAccess.test(id);
    }

    public void setActive(AppLayerID id, boolean active) {
        preferences.setInt(ACTIVE_KEY + id.name(), active ? 1 : 0);
        // Listeners run on the caller's thread here, unlike dataDidChange, which is posted to the
        // main thread.
        notifyListeners();
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (Runnable listener : listeners.shallowCopy()) listener.run();
    }
}
