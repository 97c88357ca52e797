/*
 * Holds one unit set as symbols, name resource ids and conversion factors, and turns internal
 * values into display numbers and texts. Subclasses only pass this table to the constructor. Every
 * factor is the size of one display unit in the internal unit, so converting to display divides
 * and converting back multiplies. The format methods convert first and then round with DoubleTools
 * in the default locale, so the decimal separator follows the device.
 */
package nl.teltevex.topogps.misc.formatter;

import android.content.res.Resources;

import java.util.Locale;

import nl.teltevex.topogps.tools.DoubleTools;

// Unit conversion and display texts of one system of measurement. Lengths come in km,
// altitudes in meters and speeds in meters per second.
public abstract class SystemOfMeasurementFormatter {

    private final FormatSystemOfMeasurement systemOfMeasurement;
    private final String mainLengthUnit;
    /**
     * Size of one main length unit in km, e.g. 1.609344 for miles. lengthInMainUnit divides by it,
     * so it must not be zero.
     */
    private final double mainLengthUnitInKM;
    private final int mainLengthUnitNameResID;
    private final String subLengthUnit;
    /**
     * Size of one sub length unit in km, e.g. 0.001 for meters or 0.0009144 for yards.
     */
    private final double subLengthUnitInKM;
    private final int subLengthUnitNameResID;
    private final String altitudeUnit;
    /**
     * Size of one altitude unit in meters, e.g. 0.3048 for feet.
     */
    private final double altitudeUnitInMeters;
    private final String speedUnit;
    /**
     * Size of one speed unit in m/s, e.g. 0.44704 for mph.
     */
    private final double speedUnitInMetersPerSecond;

    protected SystemOfMeasurementFormatter(FormatSystemOfMeasurement systemOfMeasurement,
                                           String mainLengthUnit, double mainLengthUnitInKM, int mainLengthUnitNameResID,
                                           String subLengthUnit, double subLengthUnitInKM, int subLengthUnitNameResID,
                                           String altitudeUnit, double altitudeUnitInMeters,
                                           String speedUnit, double speedUnitInMetersPerSecond) {
        this.systemOfMeasurement = systemOfMeasurement;
        this.mainLengthUnit = mainLengthUnit;
        this.mainLengthUnitInKM = mainLengthUnitInKM;
        this.mainLengthUnitNameResID = mainLengthUnitNameResID;
        this.subLengthUnit = subLengthUnit;
        this.subLengthUnitInKM = subLengthUnitInKM;
        this.subLengthUnitNameResID = subLengthUnitNameResID;
        this.altitudeUnit = altitudeUnit;
        this.altitudeUnitInMeters = altitudeUnitInMeters;
        this.speedUnit = speedUnit;
        this.speedUnitInMetersPerSecond = speedUnitInMetersPerSecond;
    }

    public FormatSystemOfMeasurement getSystemOfMeasurement() {
        return systemOfMeasurement;
    }

    // ---- Units

    public String getMainLengthUnit() {
        return mainLengthUnit;
    }

    public String getSubLengthUnit() {
        return subLengthUnit;
    }

    public String getFullNameOfMainLengthUnit(Resources r) {
        // Resolved through the given Resources, so the name follows the app's language.
        return r.getString(mainLengthUnitNameResID);
    }

    public String getFullNameOfSubLengthUnit(Resources r) {
        return r.getString(subLengthUnitNameResID);
    }

    public String getMainAltitudeUnit() {
        return altitudeUnit;
    }

    public String getMainSpeedUnit() {
        return speedUnit;
    }

    // ---- Conversions

    public double lengthInMainUnit(double km) {
        // E.g. 16.09344 km in miles is 16.09344 / 1.609344 = 10.
        return km / mainLengthUnitInKM;
    }

    public double lengthInKM(double mainUnits) {
        return mainUnits * mainLengthUnitInKM;
    }

    /**
     * Sub units only convert toward km; e.g. 500 yd is 500 × 0.0009144 = 0.4572 km.
     */
    public double lengthInKMfromSubUnit(double subUnits) {
        return subUnits * subLengthUnitInKM;
    }

    public double altitudeInMainUnit(double meters) {
        return meters / altitudeUnitInMeters;
    }

    public double speedInMainUnit(double metersPerSecond) {
        return metersPerSecond / speedUnitInMetersPerSecond;
    }

    // ---- Texts

    // Whole units, e.g. "1234 m".
    public FormattedValue formatAltitude(double meters) {
        // E.g. 100 m in imperial is 328.08 ft, shown as "328 ft".
        return new FormattedValue(number(altitudeInMainUnit(meters), 0), altitudeUnit, true);
    }

    // e.g. "350 ± 12 m".
    public String formatAltitudeWithAccuracy(double meters, double errorMeters) {
        // Value and error are rounded separately to whole units, and the result is a plain string
        // rather than a FormattedValue.
        return number(altitudeInMainUnit(meters), 0) + " ± " + number(altitudeInMainUnit(errorMeters), 0) + " " + altitudeUnit;
    }

    // One decimal below 99.95, none from there on: "12.3 km/h", "100 km/h".
    public FormattedValue formatSpeed(double metersPerSecond) {
        double speed = speedInMainUnit(metersPerSecond);
        // From 99.95 on, one decimal would round to 100.0, so decimals stop there. E.g. 27.7 m/s
        // is 99.72 km/h and shows as "99.7 km/h"; 27.8 m/s is 100.08 and shows as "100 km/h".
        // Math.abs applies the same rule to negative speeds.
        return new FormattedValue(number(speed, Math.abs(speed) < 99.95 ? 1 : 0), speedUnit, true);
    }

    private static String number(double value, int decimals) {
        return DoubleTools.roundToString(value, decimals, Locale.getDefault());
    }
}
