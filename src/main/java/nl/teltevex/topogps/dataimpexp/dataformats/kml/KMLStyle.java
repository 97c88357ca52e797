/*
 * Groups optional icon, line and poly parts under one id; KMLExporter fills only the line part.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/** A Style element; each part is optional. Placemarks refer to it as "#" + id. */
public class KMLStyle {
    public String id;
    public KMLIconStyle iconStyle = null;
    public KMLLineStyle lineStyle = null;
    public KMLPolyStyle polyStyle = null;

    public KMLStyle(String id) {
        this.id = id;
    }

    /**
     * The id does not count.
     */
    public boolean isEmpty() {
        return iconStyle == null && lineStyle == null && polyStyle == null;
    }
}
