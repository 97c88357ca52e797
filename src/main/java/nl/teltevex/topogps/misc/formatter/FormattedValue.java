/*
 * Pairs an already formatted number with its unit text and joins the two for display. Whether a
 * space goes between them is set by whoever creates the value.
 */
package nl.teltevex.topogps.misc.formatter;

// A formatted number with its unit, e.g. "12.3 km/h" or "45°".
public class FormattedValue {

    private final String value;
    private final String unit;
    private final boolean separateUnit;

    public FormattedValue(String value, String unit, boolean separateUnit) {
        this.value = value;
        this.unit = unit;
        this.separateUnit = separateUnit;
    }

    public String getDescription() {
        return separateUnit ? value + " " + unit : value + unit;
    }
}
