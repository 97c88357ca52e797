/*
 * Reads an EPSG code out of free text and accepts it only when some ProjectionID carries that
 * code.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

public class EPSGParser {

    // "EPSG:4326", "urn:ogc:def:crs:EPSG::4326" or a bare "4326"
    private static final Pattern EPSG_PATTERN = Pattern.compile("(?i)^(?:.*EPSG:+)?\\s*(\\d{1,9})$");

    /**
     * The EPSG code in the text, or null when the text holds none or no projection has that code.
     */
    public static Integer extractEPSGCode(String text) {
        if (text == null) {
            return null;
        }
        // Trimming lets surrounding spaces through. The pattern is case-insensitive, skips any
        // prefix ending in "EPSG" plus colons, and needs digits at the end.
        Matcher matcher = EPSG_PATTERN.matcher(text.trim());
        if (!matcher.matches()) {
            return null;
        }
        // At most nine digits always fit in an int, so parseInt cannot overflow. For example,
        // "urn:ogc:def:crs:EPSG::4326" yields 4326.
        int code = Integer.parseInt(matcher.group(1));
        return ProjectionID.withEPSGCode(code) != null ? code : null;
    }
}
