/*
 * Holds a placemark's extended data elements keyed by element name.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import nl.teltevex.topogps.tools.functional.FMap;

/** ExtendedData Data elements by name, in the order they were put. */
public class KMLExtendedData {
    public final FMap<String, KMLExtendedDataElement> elements = new FMap<>();
}
