/*
 * Side of the equator; the UTM converter uses SOUTHERN to choose the southern projection.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate;

public enum Hemisphere {
    NORTHERN,
    SOUTHERN
}
