/*
 * The constant names form preference keys, server JSON keys and database file names, so renaming a
 * constant loses its stored state.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer;

/**
 * The layers the app draws over the base map: node networks (numbered junctions) and route
 * networks.
 */
public enum AppLayerID {
    BICYCLE_NODE_NETWORK,
    HIKING_NODE_NETWORK,
    LONG_DISTANCE_BICYCLE_ROUTES,
    MOUNTAINBIKE_ROUTES
}
