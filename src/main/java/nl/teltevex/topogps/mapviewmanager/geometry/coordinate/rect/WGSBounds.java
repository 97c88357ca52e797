/*
 * Holds an immutable box in degrees, in the order south, west, north, east.
 * findLineStringsInBounds compares these values with each stored line string's extent. Nothing
 * checks that south ≤ north or west ≤ east.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect;

/**
 * WGS84 bounding box in the order the platform geocoder takes it.
 */
public class WGSBounds {
    public final double south_lat;
    public final double west_lon;
    public final double north_lat;
    public final double east_lon;

    public WGSBounds(double south_lat, double west_lon, double north_lat, double east_lon) {
        this.south_lat = south_lat;
        this.west_lon = west_lon;
        this.north_lat = north_lat;
        this.east_lon = east_lon;
    }
}
