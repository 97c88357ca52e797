/*
 * Inclusive range check on a (lat, lon) point, so the poles and longitudes of exactly ±180 pass.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

public class WGSPoint {

    /** True for a non-null (lat, lon) point with lat in [-90, 90] and lon in [-180, 180]; NaN fails. */
    public static boolean isValid(DBPoint latlon) {
        return latlon != null && latlon.x >= -90.0 && latlon.x <= 90.0 && latlon.y >= -180.0 && latlon.y <= 180.0;
    }
}
