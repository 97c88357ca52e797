/*
 * Plain holder of a link target and the name shown for it.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/** A link to another KML file; href is relative to the linking file inside a KMZ. */
public class KMLNetworkLink {
    public String href;
    public String name;

    public KMLNetworkLink(String href, String name) {
        this.href = href;
        this.name = name;
    }
}
