/*
 * Converts points to MGRS references through UTM and reads the centre of the addressed square back
 * to WGS. It also sets MGRS digits directly and converts British National Grid references to and
 * from easting and northing. Each test builds its own points.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** MGRS and British National Grid references, both ways. */
public class GridReferenceTest {

    private static MGRSPoint mgrs(double lat, double lon) {
        return MGRSPoint.mgrs(UTM_WGS_Convertor.getInstance().utm(new DBPoint(lat, lon)));
    }

    /**
     * The centre of the addressed square, converted back to WGS, must lie within 1e-4 degrees of
     * the input.
     */
    private static void assertSquareCentre(MGRSPoint mgrs, double lat, double lon) {
        DBPoint wgs = UTM_WGS_Convertor.getInstance().wgs(mgrs.utmCenterOfSquare());
        assertEquals(lat, wgs.x, 1e-4);
        assertEquals(lon, wgs.y, 1e-4);
    }

    @Test
    public void mgrsFromAndToUTM() {
        MGRSPoint amsterdam = mgrs(52.37, 4.89);
        // formatGridLabel(2) keeps the first two digits of easting and northing, 28671 → 28 and
        // 03872 → 03, on a second line.
        assertEquals("31U  FU  28671  03872", amsterdam.toString());
        assertEquals("31U  FU\n2803", amsterdam.formatGridLabel(2));
        assertSquareCentre(amsterdam, 52.37, 4.89);
        // even zone: rows shifted by five letters; southern hemisphere
        assertEquals("34H  BH  59583  45888", mgrs(-33.9, 18.4).toString());
        assertSquareCentre(mgrs(-33.9, 18.4), -33.9, 18.4);
        // band X, north of 80°
        MGRSPoint svalbard = mgrs(80.5, 15.2);
        assertEquals("33X  WK  03685  37400", svalbard.toString());
        assertSquareCentre(svalbard, 80.5, 15.2);
    }

    @Test
    public void mgrsDigitsAddressTheSquareCentre() {
        MGRSPoint p = mgrs(52.37, 4.89);
        // Four digits are split into two for easting and two for northing, and they read back
        // unchanged.
        assertTrue(p.setEastingNorthing("2803"));
        assertEquals("2803", p.getEastingNorthingString());
        UTMPoint centre = p.utmCenterOfSquare();
        assertEquals(628_500.5, centre.easting, 1e-9);
        assertEquals(5_803_500.5, centre.northing, 1e-9);
        // An odd number of digits cannot be split evenly and is rejected.
        assertFalse(p.setEastingNorthing("123"));
        // The column letter 'I' is not used in MGRS, so no centre can be computed.
        p.colChar = 'I';
        assertNull(p.utmCenterOfSquare());
    }

    @Test
    public void osngBothWays() {
        OSNGPoint p = new OSNGPoint();
        // The easting 530 000 and northing 180 000 fall in square TQ, with 30000 and 80000 left
        // over inside it.
        assertTrue(p.setRD(new DBPoint(530_000, 180_000)));
        assertEquals("TQ 30000 80000", p.toString());
        assertTrue(p.setRD(new DBPoint(123_456, 234_567)));
        assertEquals("SM 23456 34567", p.toString());
        // Reading back gives the centre of the 1 m cell, so 0.5 is added to each value.
        assertEquals(new DBPoint(123_456.5, 234_567.5), p.getRD());
        assertTrue(p.set("TQ", "301", "802"));
        // Three digits address 100 m cells: 301 → 30 100 + 50, plus TQ's 500 000, gives 530 150.
        assertEquals(new DBPoint(530_150, 180_250), p.getRD());   // centre of the 100 m cell
        assertTrue(p.set("HP", "40", "10"));
        // Two digits address 1 km cells: 40 → 40 000 + 500, plus 400 000 for HP, gives 440 500.
        assertEquals(new DBPoint(440_500, 1_210_500), p.getRD());
        // A negative easting, unknown square letters, and easting and northing of different
        // lengths are all rejected.
        assertFalse(p.setRD(new DBPoint(-1, 0)));
        assertFalse(p.set("XX", "1", "2"));
        assertFalse(p.set("TQ", "1", "22"));
    }
}
