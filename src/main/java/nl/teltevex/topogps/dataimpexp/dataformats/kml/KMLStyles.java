/*
 * Styles keyed by id; getStyles returns the map itself, so callers add and look up through it.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import nl.teltevex.topogps.tools.functional.FMap;

/** The styles of a document by id, written in the order they were put. */
public class KMLStyles {
    private final FMap<String, KMLStyle> styles = new FMap<>();

    public FMap<String, KMLStyle> getStyles() {
        return styles;
    }
}
