/*
 * Supplies the metric unit table; the speed factor 1/3.6 makes 10 m/s read as 36 km/h.
 */
package nl.teltevex.topogps.misc.formatter;

import be.rdzl.topo.gps.R;

// km / m, altitude in m, speed in km/h.
public class MetricFormatter extends SystemOfMeasurementFormatter {

    public MetricFormatter() {
        super(FormatSystemOfMeasurement.METRIC,
                "km", 1.0, R.string.unit_kilometers,
                "m", 0.001, R.string.unit_meters,
                "m", 1.0,
                "km/h", 1.0 / 3.6);
    }
}
