/*
 * Converts angles between degrees and a display unit through the number of units in a full circle,
 * and carries the unit text and spacing for FormattedValue.
 */
package nl.teltevex.topogps.misc.formatter;

// How directions are shown: a full circle is 360 degrees, 6400 (NATO) mils or 400 gon.
public enum AngleFormat {
    /**
     * Only degrees put the unit directly after the number.
     */
    DEGREES("°", false, 360.0),
    MILS("mil", true, 6400.0),
    GON("gon", true, 400.0);

    private final String unit;
    private final boolean separateUnit;
    private final double unitsPerCircle;

    AngleFormat(String unit, boolean separateUnit, double unitsPerCircle) {
        this.unit = unit;
        this.separateUnit = separateUnit;
        this.unitsPerCircle = unitsPerCircle;
    }

    public String getUnit() {
        return unit;
    }

    // True when a space goes between the number and the unit.
    public boolean separateUnitFromDescription() {
        return separateUnit;
    }

    public double getDegrees(double valueInThisFormat) {
        // E.g. 1600 mil × 360 / 6400 = 90°.
        return valueInThisFormat * 360.0 / unitsPerCircle;
    }

    public double fromDegrees(double degrees) {
        // E.g. 90° gives 90 × 400 / 360 = 100 gon.
        return degrees * unitsPerCircle / 360.0;
    }
}
