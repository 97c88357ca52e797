/*
 * Results are keyed by route LID, layer and route length, so a saved route whose length changes
 * misses the cache. The data manager's listener empties the whole map whenever network data
 * changes. Only saved routes are stored; unsaved routes are worked out again on every call. The
 * map is locked only around reads and writes, so two threads can compute the same key at once and
 * the later put stays.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import java.util.HashMap;

import nl.teltevex.topogps.mapviewmanager.geometry.network.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDataManager;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.route.track.RouteTracks;

/**
 * The junctions that routes follow on the node networks, worked out once per saved route, layer and
 * route length, until the network data changes.
 */
public class NodeNetworkTrackCache {
    /** The track is snapped to the network at points this far apart. */
    private static final double SURVEY_DISTANCE_IN_KM = 0.1;

    private final AppLayerDataManager dataManager;
    /**
     * A value may be null: a route known to leave the network is stored as null, and containsKey
     * tells that case apart from a missing entry.
     */
    private final HashMap<String, NodeNetworkTrack> tracks = new HashMap<>();

    public NodeNetworkTrackCache(AppLayerDataManager dataManager) {
        this.dataManager = dataManager;
        dataManager.addListener(() -> {
            synchronized (tracks) {
                tracks.clear();
            }
        });
    }

    /** Null when the layer has no network data or the route leaves its network; may be called off the main thread. */
    public NodeNetworkTrack getNodeNetworkTrack(Route route, AppLayerID appLayerID) {
        String key = route.getLID() + " " + appLayerID + " " + route.getTracks().computeLengthInKM();
        boolean saved = route.getLID() != Route.NO_LID;
        synchronized (tracks) {
            if (saved && tracks.containsKey(key)) return tracks.get(key);
        }
        // With no planner for the layer the result is null, and for a saved route that null is
        // stored too.
        AppLayerPlanner planner = dataManager.getPlanner(appLayerID);
        FPair<RouteTracks, NodeNetworkTrack> result = planner == null ? null
                : new AppLayerPlannerApproximator(planner).approximateRouteTracksAndComputeNodeNetworkTrack(route.getTracks(), SURVEY_DISTANCE_IN_KM);
        NodeNetworkTrack track = result == null ? null : result.second;
        synchronized (tracks) {
            if (saved) tracks.put(key, track);
        }
        return track;
    }
}
