/*
 * Turns a direction in degrees into a whole-unit FormattedValue in the chosen AngleFormat, using
 * the device's locale.
 */
package nl.teltevex.topogps.misc.formatter;

import java.util.Locale;

import nl.teltevex.topogps.tools.Angle;
import nl.teltevex.topogps.tools.DoubleTools;

public class AngleFormatter {

    // The direction in format, in whole units within one circle, e.g. "90°" or "1600 mil".
    public static FormattedValue format(float degrees, AngleFormat format) {
        // E.g. 45.4° in DEGREES rounds to 45; in MILS it is 807.1, which rounds to 807.
        double value = Math.round(format.fromDegrees(Angle.mapTo0to360(degrees)));
        if (value >= format.fromDegrees(360)) value = 0; // 359.6° shows as 0°, not 360°
        return new FormattedValue(DoubleTools.roundToString(value, 0, Locale.getDefault()), format.getUnit(), format.separateUnitFromDescription());
    }
}
