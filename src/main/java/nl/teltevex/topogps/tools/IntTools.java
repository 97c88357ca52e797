/*
 * Integer helpers for range tests, clamping and lenient parsing.
 */
package nl.teltevex.topogps.tools;

public class IntTools {

    public static boolean inClosedRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    public static int bound(int value, int min, int max) {
        // When min is greater than max the result is min.
        return Math.max(min, Math.min(max, value));
    }

    // Parses a (trimmed) integer; null for null, empty or unparsable text.
    public static Integer parseNullableInteger(String string) {
        if (string == null) return null;
        try {
            // Accepts a leading + or -, and values outside the int range fail to parse and give
            // null.
            return Integer.valueOf(string.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
