/*
 * An immutable value that pairs a range of tile levels with one scale factor; the constructor
 * stores all three values as given, without checking them.
 */
package nl.teltevex.topogps.mapviewmanager.map;

/** Levels minimumLevel through maximumLevel whose tiles are scaleFactor times larger than usual. */
public class TileLevelScaleFactor {
    public final int minimumLevel, maximumLevel;
    public final double scaleFactor;

    public TileLevelScaleFactor(int minimumLevel, int maximumLevel, double scaleFactor) {
        this.minimumLevel = minimumLevel;
        this.maximumLevel = maximumLevel;
        this.scaleFactor = scaleFactor;
    }
}
