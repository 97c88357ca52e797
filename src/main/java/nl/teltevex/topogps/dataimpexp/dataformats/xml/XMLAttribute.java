/*
 * Both fields are final and public; XMLBuilder inserts them into start tags as ` name="value"`.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.xml;

/**
 * A name and value written as name="value". The value is written as given: callers encode it
 * where it can hold markup characters.
 */
public class XMLAttribute {
    public final String name;
    public final String value;

    public XMLAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
