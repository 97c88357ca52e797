/*
 * Factory mapping a FormatSystemOfMeasurement to its SystemOfMeasurementFormatter; any value other
 * than IMPERIAL or NAUTICAL gives metric.
 */
package nl.teltevex.topogps.misc.formatter;

public class Formatter {

    // Metric when system is null.
    public static SystemOfMeasurementFormatter createSystemOfMeasureFormatter(FormatSystemOfMeasurement system) {
        if (system == FormatSystemOfMeasurement.IMPERIAL) return new ImperialFormatter();
        if (system == FormatSystemOfMeasurement.NAUTICAL) return new NauticalFormatter();
        return new MetricFormatter();
    }
}
