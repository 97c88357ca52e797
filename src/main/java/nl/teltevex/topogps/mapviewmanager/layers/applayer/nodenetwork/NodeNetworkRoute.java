/*
 * Collects the tracks of a route in order and merges each pair of consecutive tracks that meet at
 * a shared junction.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import nl.teltevex.topogps.tools.functional.FList;

/** The node-network tracks of the tracks of a route, in order. */
public class NodeNetworkRoute {
    private final FList<NodeNetworkTrack> tracks = new FList<>();

    public void add(NodeNetworkTrack track) {
        tracks.add(track);
    }

    /** The tracks, each one that starts at the junction where the one before ends joined onto it. */
    public FList<NodeNetworkTrack> collapse() {
        FList<NodeNetworkTrack> result = new FList<>();
        for (NodeNetworkTrack track : tracks) {
            // Only the last result is tried, and it may already be a merge, so chains build up:
            // 10-11, 11-21, 30-31 collapse to 10-11-21 and 30-31.
            NodeNetworkTrack joined = result.isEmpty() ? null : result.getLast().join(track);
            if (joined != null) {
                result.set(result.size() - 1, joined);
            } else {
                result.add(track);
            }
        }
        return result;
    }
}
