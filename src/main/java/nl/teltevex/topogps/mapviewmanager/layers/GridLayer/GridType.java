/*
 * Grid kinds a projection may offer. The ordinals index the layers_gridTypes string array, so
 * their order matters.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer;

public enum GridType {
    STANDARD,
    SQUARES_100M,
    SQUARES_1KM,
    SQUARES_5KM,
    SQUARES_10KM,
    RD_ATLAS_1KM,
    RD_ATLAS_5KM
}
