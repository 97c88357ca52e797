/*
 * Selects which unit set the Formatter factory builds.
 */
package nl.teltevex.topogps.misc.formatter;

public enum FormatSystemOfMeasurement {
    METRIC,
    IMPERIAL,
    NAUTICAL
}
