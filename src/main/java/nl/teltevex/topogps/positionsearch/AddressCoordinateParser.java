/*
 * Answers a search query by first trying to read it locally as coordinates, and only if that fails
 * by an address lookup on one background thread. Each parse cancels the previous lookup and
 * increments queryNumber. A coordinate answer is posted with its own number and is dropped if a
 * newer query has started by then. A coordinate hit becomes one waypoint titled with the trimmed
 * query. After destroy the executor is stopped, so a later parse that needs a lookup is rejected.
 */
package nl.teltevex.topogps.positionsearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Reads a search query as a coordinate in any notation the app offers; otherwise looks it up as an
 * address off the main thread. Only the latest query is answered, on the main thread. Call parse
 * on a thread with a Looper (the lookup answers there).
 */
public class AddressCoordinateParser {

    private final Context context;
    private final FList<ProjectionID> preferredRDProjectionIDs;
    private final NetworkConnection networkConnection;
    private final DisplayCoordinates displayCoordinates;
    /**
     * One thread, so lookups run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AddressCoordinateParserListener listener;
    private AddressParserTask task;
    /**
     * Incremented on every parse; a posted coordinate answer fires only if the number is still the
     * same.
     */
    private int queryNumber = 0;

    public AddressCoordinateParser(Context context, FList<ProjectionID> preferredRDProjectionIDs, NetworkConnection networkConnection, DisplayCoordinates displayCoordinates) {
        this.context = context;
        this.preferredRDProjectionIDs = preferredRDProjectionIDs;
        this.networkConnection = networkConnection;
        this.displayCoordinates = displayCoordinates;
    }

    public void setListener(AddressCoordinateParserListener listener) {
        this.listener = listener;
        // Also hands the new listener to a running lookup, so its answer goes to the current
        // listener.
        if (task != null) task.setListener(listener);
    }

    public void parse(String query, WGSBounds bounds) {
        // Cancels first, so an older lookup cannot answer even when this query turns out to be a
        // coordinate.
        cancelTask();
        DBPoint wgs = displayCoordinates.wgs(query, preferredRDProjectionIDs);
        if (wgs != null) {
            Waypoint waypoint = new Waypoint(wgs);
            waypoint.setTitle(query.trim());
            FList<Waypoint> waypoints = new FList<>();
            waypoints.add(waypoint);
            int number = ++queryNumber;
            // Posted instead of called directly, so the listener hears back after parse returns. A
            // newer parse before the post runs changes queryNumber, and this answer is then
            // dropped.
            handler.post(() -> {
                if (listener != null && number == queryNumber) listener.didParseSuccessfully(query, waypoints);
            });
            return;
        }
        // The lookup path increments the number too, so a coordinate answer still waiting in the
        // queue is dropped.
        queryNumber++;
        task = new AddressParserTask(query, bounds, context, networkConnection);
        task.setListener(listener);
        executor.execute(task);
    }

    /** The running lookup's answer, whatever it is, no longer reaches the listener. */
    private void cancelTask() {
        if (task == null) return;
        // The listener is cleared before cancelling, so the lookup has no listener left to notify.
        task.setListener(null);
        task.cancel();
        task = null;
    }

    public void destroy() {
        cancelTask();
        // Also interrupts a lookup that is still running.
        executor.shutdownNow();
    }
}
