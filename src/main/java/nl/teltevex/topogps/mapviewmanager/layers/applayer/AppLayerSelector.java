/*
 * Maps each AppLayerID to its title resource. Every call builds a new AppLayer.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer;

import be.rdzl.topo.gps.R;

/** The app layers by ID. */
public class AppLayerSelector {

    public static AppLayer getLayer(AppLayerID appLayerID) {
        switch (appLayerID) {
            case BICYCLE_NODE_NETWORK: return new AppLayer(R.string.layers_bicycleNodeNetwork);
            case HIKING_NODE_NETWORK: return new AppLayer(R.string.layers_hikingNodeNetwork);
            case LONG_DISTANCE_BICYCLE_ROUTES: return new AppLayer(R.string.layers_longDistanceBicycleRoutes);
            // The default branch covers MOUNTAINBIKE_ROUTES and any constant added later without
            // its own case.
            default: return new AppLayer(R.string.layers_mountainbikeRoutes);
        }
    }
}
