/*
 * Checks UTM_WGS_Convertor round trips between WGS and UTM, including the exception zones 32V and
 * the band X zones. It checks that points outside UTM coverage, null input and invalid band
 * letters give null. It also checks UTMPoint's hemisphere, central meridian and validity rules.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Hemisphere;

public class UTMTest {
    private final UTM_WGS_Convertor convertor = UTM_WGS_Convertor.getInstance();

    /**
     * Both the printed UTM text and the round trip back to WGS, within 1e-7 degrees, are checked.
     */
    private void assertRoundTrip(double lat, double lon, String expected) {
        UTMPoint utm = convertor.utm(new DBPoint(lat, lon));
        assertEquals(expected, utm.toString());
        DBPoint wgs = convertor.wgs(utm);
        assertEquals(lat, wgs.x, 1e-7);
        assertEquals(lon, wgs.y, 1e-7);
    }

    @Test
    public void convertsBothWaysWithZoneAndBand() {
        assertRoundTrip(50, 10, "32U  571666  5539110");
        assertRoundTrip(-33.9, 18.4, "34H  259583  6245888");   // false northing in the south
        assertRoundTrip(60.4, 5.3, "32V  296192  6701684");     // 32V reaches west to 3°E
        assertRoundTrip(78, 15, "33X  500000  8658370");        // Svalbard: no zone 32..36 in X
        assertRoundTrip(83.9, -170, "2X  511863  9317033");     // band X runs to 84°N
    }

    @Test
    public void rejectsPointsOutsideUTM() {
        // 84°N lies beyond band X and 80.5°S lies south of the lowest band, so both give null, as
        // does null input.
        assertNull(convertor.utm(new DBPoint(84.0, 10)));
        assertNull(convertor.utm(new DBPoint(-80.5, 10)));
        assertNull(convertor.utm(null));
        // 'I' is not a band letter, so no WGS point results.
        assertNull(convertor.wgs(new UTMPoint('I', 31)));
    }

    @Test
    public void utmPointRules() {
        // Bands up to M are southern and N begins the northern hemisphere.
        UTMPoint south = new UTMPoint('M', 1);
        assertEquals(Hemisphere.SOUTHERN, south.getHemisphere());
        assertEquals(Hemisphere.NORTHERN, new UTMPoint('N', 31).getHemisphere());
        // Zone 1's central meridian is −180 + 6 × 1 − 3 = −177.
        assertEquals(-177, south.centralMeridianInDegrees(), 0);
        // An easting of 99 999 makes the point invalid. After restoring 500 000, a zone number of
        // 61 does too.
        south.easting = 99_999;
        south.northing = 5e6;
        assertFalse(south.isValid());
        south.easting = 500_000;
        south.zoneNumber = 61;
        assertFalse(south.isValid());
    }
}
