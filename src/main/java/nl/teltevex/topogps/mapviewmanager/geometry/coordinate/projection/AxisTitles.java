/*
 * Immutable pair of axis labels. ProjectionBase returns E and N unless a subclass supplies others.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

/** Short titles of the easting and northing axes, such as "E"/"N" or "R"/"H". */
public class AxisTitles {
    public final String easting;
    public final String northing;

    public AxisTitles(String easting, String northing) {
        this.easting = easting;
        this.northing = northing;
    }
}
