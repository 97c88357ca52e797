/*
 * Supplies the nautical unit table: 1 NM is 1.852 km and 1 kn is 1.852/3.6 m/s, so 10 m/s reads as
 * about 19.4 kn.
 */
package nl.teltevex.topogps.misc.formatter;

import be.rdzl.topo.gps.R;

// NM / m, altitude in m, speed in knots.
public class NauticalFormatter extends SystemOfMeasurementFormatter {

    public NauticalFormatter() {
        super(FormatSystemOfMeasurement.NAUTICAL,
                "NM", 1.852, R.string.unit_nauticalMiles,
                "m", 0.001, R.string.unit_meters,
                "m", 1.0,
                "kn", 1.852 / 3.6);
    }
}
