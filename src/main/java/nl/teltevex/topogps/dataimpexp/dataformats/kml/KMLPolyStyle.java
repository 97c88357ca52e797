/*
 * Holds the colour used for a style's polygon fill.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

public class KMLPolyStyle {
    public KMLColor color;

    public KMLPolyStyle(KMLColor color) {
        this.color = color;
    }
}
