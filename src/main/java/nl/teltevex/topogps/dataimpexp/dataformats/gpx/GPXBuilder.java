/*
 * Writes GPX elements through the inherited XMLBuilder primitives (startTag, finishTag, append,
 * appendToXML), so output goes wherever the base class sends it. Track points, waypoints and route
 * points become trkpt, wpt and rtept elements carrying lat and lon attributes, with their children
 * emitted in GPX child order. Null, empty or invalid values are skipped instead of being written.
 * Waypoint images are written as custom media extension entries only when a path map is supplied.
 * Every date goes through one formatter built in the constructor.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLAttribute;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLBuilder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

/*
	Append GPX specific tags to the XML output.
 */
public class GPXBuilder<E extends Exception> extends XMLBuilder<E> {


    /**
     * Created once in the constructor with a fixed US locale and the UTC zone, so every timestamp
     * this builder writes uses ASCII digits and ends in a literal Z.
     */
    protected SimpleDateFormat dateFormat;

    public GPXBuilder() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /* GPX tags */

    public void append(RouteItem routeItem) throws E {
        // Returning before startTag keeps the tags balanced: startTag writes nothing for a NaN
        // point, yet finishTag would still close trkpt.
        if (routeItem.getPositionWGS().isNan()) return;
        startTag("trkpt", routeItem.getPositionWGS());
        // Children follow the GPX trkpt order ele, time, geoidheight, and 3 is passed as the
        // precision for both numeric values.
        append("ele", routeItem.getAltitude(), 3);
        append("time", routeItem.getTimeStamp());
        append("geoidheight", routeItem.getElevation(), 3);
        finishTag("trkpt");
    }

    /**
     * Unlike trkpt and wpt, rtept is written self-closing with no children; as in startTag, x is
     * written as lat and y as lon.
     */
    public void appendRoutePoint(DBPoint point) throws E {
        if (point.isNan()) {
            return;
        }
        String strLat = DoubleTools.roundToString(point.x, 6);
        String strLon = DoubleTools.roundToString(point.y, 6);

        String strTag = String.format(Locale.US, "<rtept lat=\"%s\" lon=\"%s\"/>\n", strLat, strLon);
        appendToXML(strTag);
    }

    // With support for topogps:media
    public void append(Waypoint waypoint, FMap<File, String> imagePaths) throws E {
        DBPoint coordinate = waypoint.getPositionWGS();
        if (!WGSPoint.isValid(coordinate)) {
            return;
        }

        startTag("wpt", coordinate);

        append("ele", waypoint.getAltitude(), 3);
        append("time", waypoint.getCreationDate());
        append("geoidheight", waypoint.getElevation(), 3);
        append("name", waypoint.getTitle());
        append("desc", waypoint.getDescription());
        appendURL(waypoint.getUrl(), null);

        // Image items
        if (imagePaths != null) {
            append(waypoint.getImageItems(), imagePaths);
        }

        finishTag("wpt");
    }


    /* Custom tags */

    private void startTag(String name, DBPoint point) throws E {
        if (point.isNan()) {
            return;
        }
        String strLat = DoubleTools.roundToString(point.x, 6);
        String strLon = DoubleTools.roundToString(point.y, 6);

        String strTag = String.format(Locale.US, "<%s lat=\"%s\" lon=\"%s\">\n", name, strLat, strLon);
        appendToXML(strTag);
    }

    // topogps:media extension.
    private void append(Collection<ImageItem> imageItems, FMap<File, String> imagePaths) throws E {
        if (imageItems == null) {
            return;
        }
        if (imageItems.size() == 0) {
            return;
        }

        startTag("extensions", null, true);
        for (ImageItem imageItem : imageItems) {
            String sourcePath = imageItem.getPath();
            String archivePath = imagePaths.get(new File(sourcePath));
            if (archivePath == null) {
                continue;
            }
            append(imageItem, archivePath);
        }
        finishTag("extensions");
    }

    private void append(ImageItem imageItem, String archivePath) throws E {
        startTag("topogps:media", null, true);
        append("topogps:filename", archivePath);
        finishTag("topogps:media");
    }


    public void append(String tagName, Date date) throws E {
        if (date == null) {
            return;
        }
        String strDate = dateFormat.format(date);
        append(tagName, strDate);
    }

    /**
     * Writes an empty email element whose id and domain attributes are the encoded parts before
     * and after the @. For example, "a@b" gives id "a" and domain "b". "a@b@c" splits into three
     * parts and writes nothing, as do addresses with no @ or with an empty side.
     */
    public void appendEmailAddress(String emailAddress) throws E {
        if (emailAddress == null) {
            return;
        }
        if (emailAddress.isEmpty()) {
            return;
        }
        String strSeparator = "@";
        String parts[] = emailAddress.split(strSeparator);

        if (parts.length != 2) {
            return;
        }
        String id = xmlEncode(parts[0]);
        String domain = xmlEncode(parts[1]);

        if (id.isEmpty()) {
            return;
        }
        if (domain.isEmpty()) {
            return;
        }
        FList<XMLAttribute> attr = new FList<>();
        attr.add(new XMLAttribute("id", id));
        attr.add(new XMLAttribute("domain", domain));

        startTag("email", attr, false);
        finishTag("email");
    }

    public void appendURL(URL url, String name) throws E {
        if (url == null) {
            return;
        }
        appendURL(url.toString(), name);
    }

    /**
     * Writes a link with an encoded href and an optional text child; a null or empty url writes
     * nothing.
     */
    public void appendURL(String url, String name) throws E {
        if (url == null) {
            return;
        }
        if (url.isEmpty()) {
            return;
        }
        FList<XMLAttribute> attr = new FList<>();
        attr.add(new XMLAttribute("href", xmlEncode(url)));

        startTag("link", attr, false);
        if (name != null) {
            append("text", name);
        }
        finishTag("link");
    }
}
