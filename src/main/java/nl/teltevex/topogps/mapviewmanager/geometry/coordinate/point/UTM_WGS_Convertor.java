/*
 * Converts between WGS84 (lat, lon) and UTM. Zone number and band index come from the latitude and
 * longitude, and the special zones are adjusted. A proj4j transverse Mercator projection is built
 * fresh for that zone and hemisphere on every call, so the shared instance holds no state.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.datum.Ellipsoid;
import org.locationtech.proj4j.proj.TransverseMercatorProjection;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Hemisphere;

/**
 * WGS84 (lat, lon) to and from UTM with zone number and latitude band letter, on the WGS84
 * ellipsoid. UTM covers 80°S up to 84°N; the Norway and Svalbard zone exceptions apply.
 */
public class UTM_WGS_Convertor {

    private static final UTM_WGS_Convertor instance = new UTM_WGS_Convertor();

    public static UTM_WGS_Convertor getInstance() {
        return instance;
    }

    /** Null for an invalid point or a latitude outside 80°S..84°N. */
    public UTMPoint utm(DBPoint wgs) {
        if (!WGSPoint.isValid(wgs) || wgs.x < -80.0 || wgs.x >= 84.0) {
            return null;
        }
        double lat = wgs.x;
        double lon = wgs.y;
        // For example, lat 52 gives 132/8 = 16.5, so band 16. Lat 83 gives 20, which is capped to
        // 19 because the last band covers 72° up to 84°.
        int band = Math.min((int) Math.floor((lat + 80.0) / 8.0), 19);   // X spans 72..84
        // For example, lon 5 gives floor(30.83)+1 = 31. Lon 180 gives 61, which is capped to 60.
        int zone = Math.min((int) Math.floor((lon + 180.0) / 6.0) + 1, 60);
        if (band == 17 && zone == 31 && lon >= 3.0) {
            zone = 32;  // 32V reaches west to 3°E
        } else if (band == 19 && zone >= 32 && zone <= 37) {
            // In band 19 zones 32, 34 and 36 are not used, so the longitude picks 31, 33, 35 or
            // 37. For example, lon 15 gives 33.
            zone = (lon < 9.0) ? 31 : (lon < 21.0) ? 33 : (lon < 33.0) ? 35 : 37;  // Svalbard
        }
        UTMPoint result = new UTMPoint(UTMPoint.ACCEPTABLE_ZONE_CHARS.charAt(band), zone);
        // ProjCoordinate takes x as longitude and y as latitude, so the order is swapped on the
        // way in.
        ProjCoordinate en = projection(zone, lat < 0.0).project(new ProjCoordinate(lon, lat), new ProjCoordinate());
        result.easting = en.x;
        result.northing = en.y;
        return result;
    }

    /** Null when the point's zone or band letter is invalid. */
    public DBPoint wgs(UTMPoint utm) {
        Hemisphere hemisphere = utm.getHemisphere();
        if (hemisphere == null || !utm.isValidZoneNumber()) {
            return null;
        }
        ProjCoordinate ll = projection(utm.zoneNumber, hemisphere == Hemisphere.SOUTHERN)
                .inverseProject(new ProjCoordinate(utm.easting, utm.northing), new ProjCoordinate());
        // The projection's (lon, lat) is swapped back to this code's (lat, lon).
        return new DBPoint(ll.y, ll.x);
    }

    private static TransverseMercatorProjection projection(int zone, boolean south) {
        TransverseMercatorProjection projection = new TransverseMercatorProjection();
        projection.setEllipsoid(Ellipsoid.WGS84);
        projection.setSouthernHemisphere(south);
        projection.setUTMZone(zone);
        // initialize must run after the setters, or the zone and hemisphere settings do not take
        // effect.
        projection.initialize();
        return projection;
    }
}
