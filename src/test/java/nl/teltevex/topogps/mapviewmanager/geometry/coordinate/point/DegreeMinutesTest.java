/*
 * Checks splitting a decimal degree into degrees, minutes and seconds and rebuilding it. It also
 * checks the hemisphere-letter formatting, rounding carries into the next unit, validity limits,
 * and the DM and DMS points built from a latitude, longitude pair.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DegreeMinutesTest {

    @Test
    public void degreeMinutesConvertAndFormat() {
        // For −52.5 the sign is kept in isNegative, leaving 52 degrees and 0.5 × 60 = 30 minutes.
        DegreeMinutes dm = new DegreeMinutes(-52.5);
        assertTrue(dm.isNegative);
        assertEquals(52, dm.degrees);
        assertEquals(30.0, dm.minutes, 1e-9);
        assertEquals(-52.5, dm.getDoubleValue(), 1e-12);
        assertEquals("S 52°30.000'", dm.format("N", "S"));
        // 4.9999999° gives 59.999994 minutes. That rounds to 60.000 at three decimals and carries
        // into the degrees, giving 5°00.000'.
        assertEquals("E 5°00.000'", new DegreeMinutes(4.999_999_9).format("E", "W"));   // 60' carry
        // Sixty minutes is out of range, so isValid fails.
        dm.minutes = 60;
        assertFalse(dm.isValid());
    }

    @Test
    public void degreeMinutesSecondsConvertAndFormat() {
        // 0.5125 × 60 = 30.75 gives 30 minutes, and the remaining 0.75 × 60 gives 45 seconds.
        DegreeMinutesSeconds dms = new DegreeMinutesSeconds(52.5125);
        assertEquals(30, dms.minutes);
        assertEquals(45.0, dms.seconds, 1e-9);
        assertEquals("N 52°30'45.0\"", dms.format("N", "S"));
        assertEquals(52.5125, dms.getDoubleValue(), 1e-12);
        // 59.97 seconds rounds to 60.0, which carries into 60 minutes and then into degrees,
        // giving 11°00'00.0" west.
        assertEquals("W 11°00'00.0\"", new DegreeMinutesSeconds(-(10 + 59 / 60.0 + 59.97 / 3600)).format("E", "W"));
        dms.minutes = 60;
        assertFalse(dms.isValid());
    }

    @Test
    public void dmAndDmsPoints() {
        // Latitude 52.5125 becomes N 52°30.750', and longitude −4.25 becomes W 4°15.000'.
        DBPoint wgs = new DBPoint(52.5125, -4.25);
        DMPoint dm = new DMPoint(wgs);
        assertEquals("N 52°30.750' W 4°15.000'", dm.toString());
        assertEquals(wgs.x, dm.getWGS().x, 1e-12);
        assertEquals(wgs.y, dm.getWGS().y, 1e-12);
        DMSPoint dms = new DMSPoint(wgs);
        assertEquals("N 52°30'45.0\" W 4°15'00.0\"", dms.toString());
        assertTrue(dms.isValid());
        assertEquals(wgs.y, dms.getWGS().y, 1e-12);
        // A latitude of 90.5 and a longitude of 180.01 both make the point invalid.
        assertFalse(new DMPoint(new DBPoint(90.5, 0)).isValid());
        assertFalse(new DMSPoint(new DegreeMinutesSeconds(10), new DegreeMinutesSeconds(180.01)).isValid());
    }
}
