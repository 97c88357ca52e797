/*
 * Keeps one point with the altitude mode in force when it was read; toWaypoint keeps its height
 * only when absolute.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint3D;

public class KMLPoint {
    public WGSPoint3D coordinates;
    public KMLAltitudeMode altitudeMode;

    public KMLPoint(WGSPoint3D coordinates, KMLAltitudeMode altitudeMode) {
        this.coordinates = coordinates;
        this.altitudeMode = altitudeMode;
    }
}
