/*
 * Collects what KMLParser reads from, or KMLExporter writes for, one Placemark; the geometry lists
 * can be filled together.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import java.util.Date;

import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * One Placemark: text, optional metadata and any mix of points, tracks, line strings and
 * polygons. Images are kept apart from the description and written into it as img tags.
 */
public class KMLPlacemark {
    public String name = null;
    public String description = null;
    /** Image paths, relative to the KML file. */
    public final FList<String> imagePaths = new FList<>();
    public String styleURL = null;
    public Date timeStamp = null;
    public String phoneNumber = null;
    public String url = null;
    public KMLAuthor author = null;
    public final KMLExtendedData extendedData = new KMLExtendedData();
    public final FList<KMLPoint> points = new FList<>();
    public RouteTracks routeTracks = new RouteTracks();
    public final FList<KMLLineString> lineStrings = new FList<>();
    public final FList<KMLPolygon> polygons = new FList<>();

    /** The description followed by an img tag per image; null when both are missing. */
    public String getDescriptionWithImageTags() {
        // With no images the description comes back as it is, possibly null.
        if (imagePaths.isEmpty()) return description;
        StringBuilder builder = new StringBuilder(description == null ? "" : description);
        for (String path : imagePaths) {
            // A br separates images from any text and from each other, e.g. "Hi" with a.jpg and
            // b.jpg gives Hi<br/><img src="a.jpg"/><br/><img src="b.jpg"/>; without a description
            // the first img has no br.
            if (builder.length() > 0) builder.append("<br/>");
            builder.append("<img src=\"").append(path).append("\"/>");
        }
        return builder.toString();
    }
}
