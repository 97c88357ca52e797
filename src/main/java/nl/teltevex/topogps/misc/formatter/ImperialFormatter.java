/*
 * Supplies the imperial unit table: each factor is one unit in km, m or m/s, e.g. 1 mi = 1.609344
 * km.
 */
package nl.teltevex.topogps.misc.formatter;

import be.rdzl.topo.gps.R;

// mi / yd, altitude in ft, speed in mph.
public class ImperialFormatter extends SystemOfMeasurementFormatter {

    public ImperialFormatter() {
        super(FormatSystemOfMeasurement.IMPERIAL,
                "mi", 1.609344, R.string.unit_miles,
                "yd", 0.0009144, R.string.unit_yards,
                "ft", 0.3048,
                "mph", 0.44704);
    }
}
