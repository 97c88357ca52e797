/*
 * The message names both roots, e.g. "Expected root element gpx, found kml".
 */
package nl.teltevex.topogps.dataimpexp.dataformats.xml;

/**
 * The file is XML, but its root element is not the one of the parser's format.
 */
public class InvalidXMLRootElementException extends Exception {
    public InvalidXMLRootElementException(String expected, String found) {
        super("Expected root element " + expected + ", found " + found);
    }
}
