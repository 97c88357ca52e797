/*
 * Immutable 3-D position with named lat/lon fields, so no x/y order convention applies.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

/**
 * WGS84 position with altitude in metres; NaN means no altitude.
 */
public class WGSPoint3D {
    public final double lat;
    public final double lon;
    public final double altitude;

    public WGSPoint3D(double lat, double lon, double altitude) {
        this.lat = lat;
        this.lon = lon;
        this.altitude = altitude;
    }
}
