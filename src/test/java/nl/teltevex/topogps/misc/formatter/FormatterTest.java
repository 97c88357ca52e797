/*
 * Checks unit conversion and text formatting of speeds, altitudes and lengths in the metric,
 * imperial and nautical systems. Also checks how angles are rounded and wrapped to one circle.
 */
package nl.teltevex.topogps.misc.formatter;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormatterTest {

    private Locale saved;

    @Before
    public void setLocale() {
        saved = Locale.getDefault();
        // The US locale fixes the decimal point as '.', which the expected strings use. The
        // previous default is restored after each test.
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void unitSystemsConvertAndFormat() {
        SystemOfMeasurementFormatter metric = Formatter.createSystemOfMeasureFormatter(FormatSystemOfMeasurement.METRIC);
        SystemOfMeasurementFormatter imperial = Formatter.createSystemOfMeasureFormatter(FormatSystemOfMeasurement.IMPERIAL);
        SystemOfMeasurementFormatter nautical = Formatter.createSystemOfMeasureFormatter(FormatSystemOfMeasurement.NAUTICAL);
        // speed: one decimal below 99.95 units, none from there on
        assertEquals("36.0 km/h", metric.formatSpeed(10).getDescription());
        // Speeds are given in m/s. 99.95 / 3.6 m/s is 99.95 km/h, which rounds to 100 and so drops
        // the decimal, while 99.94 stays at 99.9.
        assertEquals("100 km/h", metric.formatSpeed(99.95 / 3.6).getDescription());
        assertEquals("99.9 km/h", metric.formatSpeed(99.94 / 3.6).getDescription());
        // 1852 / 360 m/s is 18520 m per hour, which is 10 knots.
        assertEquals("10.0 kn", nautical.formatSpeed(1852 / 360.0).getDescription());
        assertEquals("22.4 mph", imperial.formatSpeed(10).getDescription());
        // altitude in whole units
        assertEquals("3281 ft", imperial.formatAltitude(1000).getDescription());
        assertEquals("350 ± 12 m", metric.formatAltitudeWithAccuracy(350.4, 11.6));
        // lengths
        assertEquals(1.0, imperial.lengthInMainUnit(1.609344), 1e-12);
        // The imperial sub unit behaves as the yard: 1760 of them make one mile, 1.609344 km.
        assertEquals(1.609344, imperial.lengthInKMfromSubUnit(1760), 1e-12);
        assertEquals(1.852, nautical.lengthInKM(1), 1e-12);
        assertEquals("NM", nautical.getMainLengthUnit());
    }

    @Test
    public void anglesFormatWithinOneCircle() {
        // 359.6 rounds to 360, which wraps to 0. -90 wraps to 270. A quarter circle is 1600 of
        // 6400 mils.
        assertEquals("0°", AngleFormatter.format(359.6f, AngleFormat.DEGREES).getDescription());
        assertEquals("270°", AngleFormatter.format(-90f, AngleFormat.DEGREES).getDescription());
        assertEquals("1600 mil", AngleFormatter.format(90f, AngleFormat.MILS).getDescription());
        assertEquals(90.0, AngleFormat.GON.getDegrees(100), 1e-12);
    }
}
