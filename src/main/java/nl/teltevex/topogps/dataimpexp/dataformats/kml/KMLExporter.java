/*
 * Turns a route into one complete KML document, or a waypoint into one placemark, by filling
 * KMLPlacemark and KMLStyle objects and handing them to a KMLBuilder that writes to the data
 * writer given to setDataWriter. Call setDataWriter before export or append, and destroy
 * afterwards to detach the writer. The image path map, set or merged beforehand, decides which
 * waypoint images are linked; images missing from it are left out.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import android.content.res.Resources;

import java.io.File;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLBuilder;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint3D;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Writes routes and waypoints as KML placemarks into a data writer. Images are linked from a
 * waypoint's description when their path in the archive is known (relative to the KML file).
 */
public class KMLExporter {

    /**
     * The one style each exported document holds; the route placemark refers to it as "#route".
     */
    private static final String ROUTE_STYLE_ID = "route";

    private final KMLBuilder<FileExportException> builder = new KMLBuilder<>();
    /**
     * Maps image files to their path relative to the KML file; never null, since
     * setRelativeImagePaths swaps null for an empty map.
     */
    private FMap<File, String> relativeImagePaths = new FMap<>();

    public void setDataWriter(FileExportDataWriter dataWriter) {
        builder.setListener(dataWriter);
    }

    public KMLBuilder<FileExportException> getBuilder() {
        return builder;
    }

    public void setRelativeImagePaths(FMap<File, String> relativeImagePaths) {
        this.relativeImagePaths = relativeImagePaths == null ? new FMap<>() : relativeImagePaths;
    }

    /**
     * Adds to the current map instead of replacing it, so images from several sources can be
     * linked; null is ignored.
     */
    public void joinRelativeImagePaths(FMap<File, String> relativeImagePaths) {
        if (relativeImagePaths != null) this.relativeImagePaths.putAll(relativeImagePaths);
    }

    /** One KML document: the route's tracks in one placemark, its waypoints as placemarks after it. */
    public void export(Route route, KMLLineStyle lineStyle, Resources resources) throws FileExportException {
        // Order matters: header, then the route style, then the route placemark, then the
        // waypoints, then the footer.
        builder.appendHeader();
        KMLStyle style = new KMLStyle(ROUTE_STYLE_ID);
        style.lineStyle = lineStyle;
        builder.append(style);
        KMLPlacemark placemark = new KMLPlacemark();
        placemark.name = route.getTitle();
        placemark.description = route.getDescription();
        placemark.styleURL = "#" + ROUTE_STYLE_ID;
        placemark.timeStamp = route.getCreationDate();
        placemark.url = encode(route.getUrl());
        // The author element is left out unless at least one of name, email or url is set.
        if (route.getAuthor() != null || route.getAuthorEmail() != null || route.getAuthorUrl() != null) {
            placemark.author = new KMLAuthor();
            placemark.author.name = route.getAuthor();
            placemark.author.emailAddress = route.getAuthorEmail();
            placemark.author.url = route.getAuthorUrl();
        }
        placemark.routeTracks = route.getTracks();
        builder.append(placemark);
        for (Waypoint waypoint : route.getWaypoints()) append(waypoint);
        builder.appendFooter();
    }

    /** One placemark with a point; a waypoint without a valid position writes nothing. */
    public void append(Waypoint waypoint) throws FileExportException {
        DBPoint position = waypoint.getPositionWGS();
        if (!WGSPoint.isValid(position)) return;
        KMLPlacemark placemark = new KMLPlacemark();
        placemark.name = waypoint.getTitle();
        placemark.description = waypoint.getDescription();
        placemark.timeStamp = waypoint.getCreationDate();
        placemark.url = encode(waypoint.getUrl());
        double altitude = waypoint.getAltitude();
        // A NaN altitude means none is known, so the point is clamped to ground; any number, e.g.
        // 12.5, is written as an absolute height.
        placemark.points.add(new KMLPoint(new WGSPoint3D(position.x, position.y, altitude),
                Double.isNaN(altitude) ? KMLAltitudeMode.CLAMP_TO_GROUND : KMLAltitudeMode.ABSOLUTE));
        for (ImageItem image : waypoint.getImageItems()) {
            // Keys are Files, so the lookup matches only when the image path builds an equal File;
            // images without a path or a mapping are skipped.
            String path = image.getPath() == null ? null : relativeImagePaths.get(new File(image.getPath()));
            if (path != null) placemark.imagePaths.add(path);
        }
        builder.append(placemark);
    }

    public void destroy() {
        builder.setListener(null);
    }

    /** Attribute values are written as given, so they are encoded here. */
    private static String encode(String value) {
        return value == null ? null : XMLBuilder.xmlEncode(value);
    }
}
