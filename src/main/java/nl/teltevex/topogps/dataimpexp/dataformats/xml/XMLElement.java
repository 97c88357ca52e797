/*
 * All three fields are public and mutable, so the holder can be changed after construction.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.xml;

/**
 * An element that has just ended: its local name, its namespace prefix (null without one) and its
 * trimmed text.
 */
public class XMLElement {
    public String name;
    public String prefix;
    public String value;

    public XMLElement(String name, String prefix, String value) {
        this.name = name;
        this.prefix = prefix;
        this.value = value;
    }
}
