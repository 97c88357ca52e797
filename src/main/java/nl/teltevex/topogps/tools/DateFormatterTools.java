/*
 * Builds UTC ISO 8601 formatters for full timestamps and for plain dates.
 */
package nl.teltevex.topogps.tools;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

// New formatter per call (SimpleDateFormat is not thread-safe), in UTC.
public class DateFormatterTools {

    // 2024-05-01T12:30:05Z; parses "Z" and offsets such as +02:00.
    public static SimpleDateFormat iso8601_secondsAccuracy() {
        return utcFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    }

    // 2024-05-01
    public static SimpleDateFormat iso8601_dateAccuracy() {
        return utcFormat("yyyy-MM-dd");
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        // Locale.US keeps ASCII digits and the Gregorian calendar whatever the device language;
        // with the zone set to UTC, the XXX pattern writes Z.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
