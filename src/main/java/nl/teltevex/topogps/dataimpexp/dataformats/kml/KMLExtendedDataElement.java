/*
 * One extended data value under its name, with a display name; all three fields are public and
 * mutable.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

public class KMLExtendedDataElement {
    public String name;
    public String value;
    public String displayName;

    public KMLExtendedDataElement(String name, String value, String displayName) {
        this.name = name;
        this.value = value;
        this.displayName = displayName;
    }
}
