/*
 * Pairs the kind of outcome of a best-map search with the map to suggest; both are set once in the
 * constructor and only read afterwards.
 */
package nl.teltevex.topogps.mapviewmanager;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/** Outcome of choosing the best map for a position, a route or waypoints. */
public class BestMapResult {

    public enum BestMapType {
        /** The best map is the base map now (it was already, or it has been opened). */
        COULD_OPEN_BEST_MAP,
        /** The best map may not be opened: the suggested map is the one to get. */
        COULD_NOT_OPEN_BEST_MAP,
        /** No map covers the points; the base map stays. */
        NO_MAP_FOUND
    }

    private final BestMapType type;
    /**
     * Set by whoever builds the result for every type; nothing here checks it, so whether it is
     * null for a given type is up to that caller.
     */
    private final MapID suggestedMapID;

    public BestMapResult(BestMapType type, MapID suggestedMapID) {
        this.type = type;
        this.suggestedMapID = suggestedMapID;
    }

    public BestMapType getType() {
        return type;
    }

    public MapID getSuggestedMapID() {
        return suggestedMapID;
    }
}
