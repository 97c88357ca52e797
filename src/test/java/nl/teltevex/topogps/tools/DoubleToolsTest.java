/*
 * Checks the rounding and number text helpers: half away from zero on the decimal value,
 * fixed-point text with no grouping and no negative zero, a locale-neutral default that keeps the
 * dot even when the default locale uses a comma, and parsing that returns null instead of
 * throwing.
 */
package nl.teltevex.topogps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class DoubleToolsTest {

    @Test
    public void roundsHalfAwayFromZeroOnTheDecimalValue() {
        // 1.005 is stored a little below its decimal value as a double, yet it must round up to
        // 1.01.
        assertEquals(1.01, DoubleTools.round(1.005, 2), 0);
        assertEquals(-3.0, DoubleTools.round(-2.5, 0), 0);
        // Rounding 59.96 to one decimal carries into the integer part, giving 60.0.
        assertEquals(60.0, DoubleTools.round(59.96, 1), 0);
    }

    @Test
    public void roundToStringIsFixedPointWithoutGroupingOrMinusZero() {
        assertEquals("52.100000", DoubleTools.roundToString(52.1, 6));
        assertEquals("123457", DoubleTools.roundToString(123456.5, 0));
        // -0.04 rounds to zero and is written without a minus sign.
        assertEquals("0.0", DoubleTools.roundToString(-0.04, 1));
        assertEquals("12,3", DoubleTools.roundToString(12.34, 1, Locale.GERMANY));
        Locale saved = Locale.getDefault();
        // The default locale is changed, then restored in finally so later tests do not run with
        // it.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("-1.50", DoubleTools.roundToString(-1.5, 2)); // files: always '.'
        } finally {
            Locale.setDefault(saved);
        }
        // Trailing characters make the whole parse fail with null; surrounding spaces are trimmed.
        assertNull(DoubleTools.parseNullableDouble("12a"));
        assertEquals(12.5, DoubleTools.parseNullableDouble(" 12.5 "), 0);
    }
}
