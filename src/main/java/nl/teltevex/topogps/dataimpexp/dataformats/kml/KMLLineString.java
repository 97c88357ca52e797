/*
 * Keeps a line's points with the altitude mode in force when it was read; KMLParser keeps heights
 * only when that mode is absolute.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint3D;
import nl.teltevex.topogps.tools.functional.FList;

/** A LineString, or the LinearRing of a polygon. */
public class KMLLineString {
    public FList<WGSPoint3D> points;
    public KMLAltitudeMode altitudeMode;

    public KMLLineString(FList<WGSPoint3D> points, KMLAltitudeMode altitudeMode) {
        this.points = points;
        this.altitudeMode = altitudeMode;
    }
}
