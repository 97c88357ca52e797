/*
 * Plain holder that KMLExporter creates only when a route has some author data.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/** An atom:author; each field may be null. */
public class KMLAuthor {
    public String name = null;
    public String emailAddress = null;
    public String url = null;
}
