/*
 * Describes how a marker icon is drawn and never changes once built. MarkerIconView turns the kind
 * into a shape and the colours into its paints, and Marker uses the width and height to keep
 * labels clear of the icon.
 */
package nl.teltevex.topogps.marker;

import android.graphics.Color;

/**
 * What a marker's icon looks like: its kind (the shape), fill and stroke colours, and its size in
 * density independent pixels.
 */
public class MarkerIcon {

    /** One plain shape per kind, each with its own default colour. */
    public enum Kind {
        /**
         * Colours are packed ARGB ints from Color.rgb, so they are fully opaque.
         */
        WAYPOINT(Color.rgb(30, 100, 200)),
        ROUTE_WAYPOINT(Color.rgb(240, 140, 0)),
        SEARCH_RESULT(Color.rgb(200, 40, 155));

        public final int defaultFillColor;

        Kind(int defaultFillColor) {
            this.defaultFillColor = defaultFillColor;
        }
    }

    public final Kind kind;
    public final int fillColor;
    public final int strokeColor;
    /**
     * Width and height are in dp; Marker halves them when it offsets labels.
     */
    public final float width;
    public final float height;

    public MarkerIcon(Kind kind, int fillColor, int strokeColor, float width, float height) {
        this.kind = kind;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.width = width;
        this.height = height;
    }

    /** A 20 dp icon in the kind's default colour with a white outline. */
    public MarkerIcon(Kind kind) {
        this(kind, kind.defaultFillColor, Color.WHITE, 20f, 20f);
    }
}
