/*
 * Enum of the supported coordinate systems, each with its EPSG code. Several constants share a
 * code, such as the three WGS84 forms and the reversed variants. Lookup by code scans the
 * constants in declaration order, so the earliest declared one wins. For example, 25832 gives
 * UTM_GERMANY, not UTM_DENMARK.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

/**
 * Every coordinate system the app converts to and from. The EPSG code is 0 where the system has
 * none of its own (UTM and MGRS with the zone in the easting's millions).
 */
public enum ProjectionID {
    WGS84(4326),
    WGS84_DEGREE_MINUTES(4326),
    WGS84_DEGREE_MINUTES_SECONDS(4326),
    WEBMERCATOR(3857),
    UTM_WORLD(0),
    MGRS_WORLD(0),
    RD(28992),
    LAMBERT93(2154),
    LAMBERT2008(3812),
    SWEREF99TM(3006),
    SWEREF99TM_REVERSED(3006),
    RT90_2D5_GON_V(3021),
    UTM_GERMANY(25832),
    UTM_DENMARK(25832),
    UTM_NORWAY(25833),
    UTM_FINLAND(3067),
    LUXEMBOURG1930(2169),
    OSNG(27700),
    NZTM2000(2193),
    NZTM2000_REVERSED(2193),
    SWITZERLAND_LV95(2056),
    SWITZERLAND_LV03(21781),
    GK3_ZONE_2_DHDN_EASTING_NORTHING(5676),
    GK3_ZONE_3_DHDN_EASTING_NORTHING(5677),
    GK3_ZONE_4_DHDN_EASTING_NORTHING(5678),
    GK3_ZONE_5_DHDN_EASTING_NORTHING(5679),
    // Takes eastings of any zone (the millions tell the zone), so it reads zone 3's common code.
    GK3_DHDN_MERGED_INPUT(31467);

    private final int epsgCode;

    ProjectionID(int epsgCode) {
        this.epsgCode = epsgCode;
    }

    public int getEPSGCode() {
        return epsgCode;
    }

    /** The first ID with this code (WGS84 for 4326), or null when none has it. */
    public static ProjectionID withEPSGCode(int epsgCode) {
        // 0 means no code, so it returns null instead of UTM_WORLD, the first constant with 0.
        if (epsgCode == 0) return null;
        for (ProjectionID id : values()) {
            if (id.epsgCode == epsgCode) return id;
        }
        return null;
    }
}
