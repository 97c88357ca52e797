/*
 * Sink for XMLBuilder output; E lets an implementation throw its own checked exception.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.xml;

/**
 * Receives the XML text an XMLBuilder writes, piece by piece.
 */
public interface XMLBuilderListener<E extends Exception> {
    void addToXML(String text) throws E;
}
