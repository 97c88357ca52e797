/*
 * Line colour and width for a style; the constructor wraps the int colour in a KMLColor.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

public class KMLLineStyle {
    public KMLColor color;
    public double width;

    /** color is an Android ARGB colour. */
    public KMLLineStyle(int color, double width) {
        this.color = new KMLColor(color);
        this.width = width;
    }
}
