/*
 * Parses one latitude or longitude written as degrees with minutes, or with minutes and seconds,
 * into DegreeMinutes or DegreeMinutesSeconds, or returns null. The four patterns share the DEGREES
 * fragment. valuePattern wraps each one so a hemisphere letter may stand before or after the
 * number and a sign may come first. After a full match, the parse methods reject a letter on both
 * sides, read the numeric groups and leave range checks to the value's isValid.
 */
package nl.teltevex.topogps.positionsearch;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DegreeMinutes;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DegreeMinutesSeconds;

public class CoordinateParser {

    // ---- Single degree-minute(-second) values, e.g. "N 52\u00b030.000'" and "N 52\u00b030'00.0\"" (the
    // app's own output), "52\u00b030'N", "-4 30 15.5". The hemisphere letter may stand before or
    // after the number; a minus sign or the negative letter makes the value negative.

    private static final String DEGREES = "(\\d{1,3})(?:\\s*[\u00b0\u00ba\u02da]\\s*|\\s+)";
    /**
     * Minutes may have decimals and the minute mark is optional, e.g. "52 30.5" gives 52° 30.5'.
     */
    private static final String DM = DEGREES + "(\\d{1,2}(?:\\.\\d*)?)\\s*['\u2032]?";
    /**
     * Minutes are whole here; the seconds mark may be ″, a double quote, two apostrophes or
     * nothing.
     */
    private static final String DMS = DEGREES + "(\\d{1,2})(?:\\s*['\u2032]\\s*|\\s+)(\\d{1,2}(?:\\.\\d*)?)\\s*(?:\"|\u2033|''|)";
    private static final Pattern NS_DM = valuePattern("NS", DM);
    private static final Pattern EW_DM = valuePattern("EW", DM);
    private static final Pattern NS_DMS = valuePattern("NS", DMS);
    private static final Pattern EW_DMS = valuePattern("EW", DMS);

    private static Pattern valuePattern(String letters, String value) {
        // Optional letter group accepting both cases, e.g. [NSns].
        String letter = "([" + letters + letters.toLowerCase() + "])?";
        // Group 1 is the leading letter and group 2 the sign, then the value's groups follow; the
        // trailing letter is group 5 for DM and group 6 for DMS.
        return Pattern.compile("^\\s*" + letter + "\\s*([+-])?\\s*" + value + "\\s*" + letter + "\\s*$");
    }

    public static DegreeMinutesSeconds parseNS_dmsPoint(String text) {
        return parseDMS(NS_DMS, text, 'S');
    }

    public static DegreeMinutesSeconds parseEW_dmsPoint(String text) {
        return parseDMS(EW_DMS, text, 'W');
    }

    public static DegreeMinutes parseNS_dmPoint(String text) {
        return parseDM(NS_DM, text, 'S');
    }

    public static DegreeMinutes parseEW_dmPoint(String text) {
        return parseDM(EW_DM, text, 'W');
    }

    private static DegreeMinutesSeconds parseDMS(Pattern pattern, String text, char negativeLetter) {
        Matcher m = pattern.matcher(text);
        // A letter on both sides, as in "N 52 30 15 N", is rejected even when the two letters
        // agree.
        if (!m.matches() || (m.group(1) != null && m.group(6) != null)) return null;
        DegreeMinutesSeconds value = new DegreeMinutesSeconds();
        value.isNegative = isNegative(m, 6, negativeLetter);
        value.degrees = Integer.parseInt(m.group(3));
        value.minutes = Integer.parseInt(m.group(4));
        // Seconds keep their decimals; degrees and minutes are whole in DMS.
        value.seconds = Double.parseDouble(m.group(5));
        // A match with out-of-range parts still yields null here.
        return value.isValid() ? value : null;
    }

    private static DegreeMinutes parseDM(Pattern pattern, String text, char negativeLetter) {
        Matcher m = pattern.matcher(text);
        if (!m.matches() || (m.group(1) != null && m.group(5) != null)) return null;
        DegreeMinutes value = new DegreeMinutes();
        value.isNegative = isNegative(m, 5, negativeLetter);
        value.degrees = Integer.parseInt(m.group(3));
        value.minutes = Double.parseDouble(m.group(4));
        return value.isValid() ? value : null;
    }

    private static boolean isNegative(Matcher m, int trailingLetterGroup, char negativeLetter) {
        String letter = m.group(1) != null ? m.group(1) : m.group(trailingLetterGroup);
        // Only the negative letter counts, in either case; N, E, n and e leave the sign alone.
        boolean negativeLetterGiven = letter != null && Character.toUpperCase(letter.charAt(0)) == negativeLetter;
        // A minus sign and a negative letter do not cancel: "-52 30 S" is still negative.
        return negativeLetterGiven || "-".equals(m.group(2));
    }
}
