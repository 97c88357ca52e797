/*
 * Holds the colour used for a style's icon.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

public class KMLIconStyle {
    public KMLColor color;

    public KMLIconStyle(KMLColor color) {
        this.color = color;
    }
}
