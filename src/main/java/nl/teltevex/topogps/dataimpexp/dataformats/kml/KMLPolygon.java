/*
 * An outer ring plus any inner rings sharing one altitude mode; KMLParser turns each ring into a
 * separate route track.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import nl.teltevex.topogps.tools.functional.FList;

public class KMLPolygon {
    public KMLAltitudeMode altitudeMode;
    public KMLLineString exteriorRing;
    public final FList<KMLLineString> interiorRings = new FList<>();

    public KMLPolygon(KMLLineString exteriorRing, KMLAltitudeMode altitudeMode) {
        this.exteriorRing = exteriorRing;
        this.altitudeMode = altitudeMode;
    }
}
