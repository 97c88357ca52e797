/*
 * Formats byte counts as short strings for display.
 */
package nl.teltevex.topogps.misc;

import android.os.Build;

import java.util.Locale;

public class MeasureFormatter {

    private static final String[] UNITS = {"B", "kB", "MB", "GB", "TB"};

    // A size such as "950 B", "1.5 MB" or "120 MB": decimal units (1 kB = 1000 B) above API level
    // 24, binary ones (1024) at or below it, as CacheInfo's MB rule; one decimal below 10 units.
    public static String formatBytes(long bytes) {
        double base = Build.VERSION.SDK_INT > Build.VERSION_CODES.N ? 1000.0 : 1024.0;
        double value = bytes;
        int unit = 0;
        // Stops at TB, so larger sizes show as many TB; Math.abs lets negative counts scale as
        // well. Example with base 1024: 1572864 becomes 1536, then 1.5, so the unit is MB.
        while (Math.abs(value) >= base && unit < UNITS.length - 1) {
            value /= base;
            unit++;
        }
        // Plain bytes print as a whole number, without the locale formatter.
        if (unit == 0) return bytes + " " + UNITS[0];
        // The default locale decides the decimal separator.
        return String.format(Locale.getDefault(), Math.abs(value) < 10 ? "%.1f %s" : "%.0f %s", value, UNITS[unit]);
    }
}
