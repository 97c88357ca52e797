/*
 * Declares the two accessors that identify a stored element: its kind and its LID.
 */
package nl.teltevex.topogps.mapviewmanager.mapelement;

/**
 * Reference to a stored element: its kind and its LID in the matching cache.
 */
public interface MapElement {
    MapElementType getMapElementType();

    int getLID();
}
