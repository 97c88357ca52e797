/*
 * Numeric helpers for doubles: rounding in decimal rather than binary, clamping, range tests,
 * fixed-decimal text and lenient parsing.
 */
package nl.teltevex.topogps.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class DoubleTools {

    public static double sign(double value) {
        // Gives -1, 0 or 1, keeps the sign of a zero, and returns NaN for NaN.
        return Math.signum(value);
    }

    // Rounds half away from zero on the decimal value, so round(1.005, 2) gives 1.01.
    public static double round(double value, int decimals) {
        // BigDecimal.valueOf throws on NaN and infinities, so those are returned unchanged.
        // valueOf goes through the shortest decimal text, which is why 1.005 is read as 1.005 and
        // not as the slightly smaller binary value.
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static double bound(double value, double min, double max) {
        // When min is greater than max the result is min, and NaN passes through unchanged.
        return Math.max(min, Math.min(max, value));
    }

    public static boolean inClosedRange(double value, double min, double max) {
        return value >= min && value <= max;
    }

    // Exactly `decimals` decimals with a '.' separator and no grouping, e.g. 52.100000; for files.
    public static String roundToString(double value, int decimals) {
        return roundToString(value, decimals, Locale.US);
    }

    // As above in the locale's notation, e.g. "12,3" for Dutch. Never gives "-0".
    public static String roundToString(double value, int decimals, Locale locale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        format.setRoundingMode(RoundingMode.HALF_UP);
        // The rounding happens in BigDecimal, which has no negative zero, so -0.004 at two
        // decimals formats as 0.00.
        return format.format(BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP));
    }

    // Parses a (trimmed) number; null for null, empty or unparsable text.
    public static Double parseNullableDouble(String string) {
        if (string == null) return null;
        try {
            return Double.valueOf(string.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
