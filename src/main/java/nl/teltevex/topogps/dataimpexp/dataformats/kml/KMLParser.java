/*
 * Works through the BaseXMLParser hooks: didStartElement opens folders, placemarks, links and
 * geometry, didEndElement fills the open placemark from element text, and at a Placemark's end
 * didReadPlacemark chooses between a route and loose waypoints. The hooks share the current
 * placemark, polygon, altitude mode, Track timing, a flag per open folder and a list of waypoints
 * not yet reported. That list is flushed before each folder push and pop and at the end, so each
 * batch lands in the folder it was read in.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.BaseXMLParser;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLElement;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint3D;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.DateFormatterTools;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Reads KML. A Placemark with a track, line string or polygon becomes a route (its points become
 * the route's waypoints); a Placemark with only points becomes waypoints, reported per folder.
 * Folders are reported to the folder listener, and NetworkLinks to files inside the same archive
 * to the archive listener. Heights are kept only where the altitude mode is absolute. Local
 * images named in img tags of a description become the waypoint's images.
 */
public class KMLParser extends BaseXMLParser {

    /**
     * Captures the src of an img tag together with an optional br right before it, the same pair
     * getDescriptionWithImageTags writes, so removing a local image leaves no stray line break.
     */
    private static final Pattern IMAGE_TAG = Pattern.compile("(?:<br\\s*/?>)?<img\\s[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);

    /**
     * Null outside a Placemark; didEndPlacemarkElement runs only while this is set, so geometry
     * outside placemarks is ignored.
     */
    private KMLPlacemark placemark = null;
    /**
     * Reset to clamp to ground at each geometry start and changed by an altitudeMode element, so
     * coordinates read later in the same geometry take that mode.
     */
    private KMLAltitudeMode altitudeMode = KMLAltitudeMode.CLAMP_TO_GROUND;
    /**
     * Built from the outer boundary, extended by inner ones, and added to the placemark when
     * Polygon ends; an inner ring before any outer one is dropped.
     */
    private KMLPolygon polygon = null;
    /**
     * The when times of the current Track, matched to its coord elements by position through
     * trackPointIndex.
     */
    private final FList<Date> trackTimes = new FList<>();
    private int trackPointIndex = 0;
    private String linkName = null;
    private String linkHref = null;
    /** Per open Folder: whether it was reported to the folder listener yet (it is, once its name is known). */
    private final FList<Boolean> folders = new FList<>();
    private final FList<Waypoint> waypoints = new FList<>();

    public KMLParser() {
        super("kml");
    }

    /**
     * Clears per-file state before the first element so nothing carries over from an earlier run.
     */
    @Override
    public void didStartParsing() {
        placemark = null;
        polygon = null;
        linkHref = null;
        folders.clear();
        waypoints.clear();
    }

    @Override
    public void didStartElement(String name, FMap<String, String> attributes) {
        // The element is already on the open stack here, so this test means it sits directly in a
        // Folder; a folder whose content comes before its name element is then reported as
        // "Folder".
        boolean holdsContent = name.equals("Placemark") || name.equals("Folder") || name.equals("NetworkLink");
        if (holdsContent && isTreeTop(new String[]{"Folder", name})) {
            reportFolder("Folder");
        }
        switch (name) {
            case "Folder": folders.add(false); break;
            case "Placemark": placemark = new KMLPlacemark(); break;
            case "NetworkLink": linkName = null; linkHref = null; break;
            case "Point":
            case "LineString":
            case "Polygon":
                altitudeMode = KMLAltitudeMode.CLAMP_TO_GROUND;
                break;
            case "Track":
                altitudeMode = KMLAltitudeMode.CLAMP_TO_GROUND;
                trackTimes.clear();
                trackPointIndex = 0;
                // Each Track starts its own track, so several Track elements in one placemark stay
                // separate.
                if (placemark != null) placemark.routeTracks.startTrack();
                break;
        }
    }

    @Override
    public void didEndElement(XMLElement element) throws IOException {
        String value = element.value;
        // A folder's name reports it under that name unless its content already did; an empty name
        // falls back to "Folder".
        if (isTreeTop(new String[]{"Folder", "name"})) {
            reportFolder(value.isEmpty() ? "Folder" : value);
        } else if (element.name.equals("Folder")) {
            // Only folders that were pushed are popped, keeping push and pop balanced; empty
            // folders are never pushed. Waypoints are flushed first so they belong to the closing
            // folder.
            if (folders.removeLast() && folderManagerListener != null) {
                reportWaypoints();
                folderManagerListener.parserDidPopFolder();
            }
        } else if (isTreeTop(new String[]{"NetworkLink", "name"})) {
            linkName = value;
        } else if (isTreeTop(new String[]{"Link", "href"}) || isTreeTop(new String[]{"Url", "href"})) {
            linkHref = value;
        } else if (element.name.equals("NetworkLink")) {
            reportLink();
        } else if (element.name.equals("altitudeMode")) {
            altitudeMode = "absolute".equals(value) ? KMLAltitudeMode.ABSOLUTE : KMLAltitudeMode.CLAMP_TO_GROUND;
        } else if (placemark != null) {
            didEndPlacemarkElement(element.name, value);
        }
    }

    private void didEndPlacemarkElement(String name, String value) throws IOException {
        if (isTreeTop(new String[]{"Placemark", "name"})) {
            placemark.name = value;
        } else if (isTreeTop(new String[]{"Placemark", "description"})) {
            placemark.description = takeImages(value);
        } else if (isTreeTop(new String[]{"TimeStamp", "when"})) {
            placemark.timeStamp = parseDate(value);
        } else if (isTreeTop(new String[]{"Track", "when"})) {
            trackTimes.add(parseDate(value));
        } else if (isTreeTop(new String[]{"Track", "coord"})) {
            // A coord holds "lon lat alt" separated by spaces; turning the spaces into commas
            // makes one tuple, e.g. "5.1 52.0 3" becomes "5.1,52.0,3".
            FList<WGSPoint3D> points = parseCoordinates(value.replaceAll("\\s+", ","));
            if (points.size() == 1) {
                RouteItem item = toRouteItem(points.get(0), altitudeMode);
                item.setTimeStamp(trackTimes.getSafe(trackPointIndex));
                placemark.routeTracks.addTrackPoint(item);
            }
            // Counted even for an invalid coord, so later coords stay paired with their own when
            // values.
            trackPointIndex++;
        } else if (isTreeTop(new String[]{"Point", "coordinates"})) {
            for (WGSPoint3D point : parseCoordinates(value)) {
                placemark.points.add(new KMLPoint(point, altitudeMode));
            }
        } else if (isTreeTop(new String[]{"LineString", "coordinates"})) {
            placemark.lineStrings.add(new KMLLineString(parseCoordinates(value), altitudeMode));
        } else if (isTreeTop(new String[]{"outerBoundaryIs", "LinearRing", "coordinates"})) {
            polygon = new KMLPolygon(new KMLLineString(parseCoordinates(value), altitudeMode), altitudeMode);
        } else if (isTreeTop(new String[]{"innerBoundaryIs", "LinearRing", "coordinates"}) && polygon != null) {
            polygon.interiorRings.add(new KMLLineString(parseCoordinates(value), altitudeMode));
        } else if (name.equals("Polygon")) {
            // Nothing is added when no outer boundary was read; polygon is cleared either way so
            // the next Polygon starts fresh.
            if (polygon != null) placemark.polygons.add(polygon);
            polygon = null;
        } else if (name.equals("Placemark")) {
            didReadPlacemark(placemark);
            placemark = null;
        }
    }

    @Override
    public void didFinishParsing() {
        reportWaypoints();
    }

    /**
     * Points always become waypoints, and line strings and every polygon ring become tracks.
     * Without any line or non-empty Track the waypoints wait in the pending list; otherwise one
     * route holds the Track data first, then the lines, with the points as its waypoints.
     */
    private void didReadPlacemark(KMLPlacemark placemark) {
        FList<Waypoint> pointWaypoints = placemark.points.map(point -> toWaypoint(placemark, point));
        FList<RouteTrack> lines = placemark.lineStrings.map(this::toTrack);
        for (KMLPolygon polygon : placemark.polygons) {
            lines.add(toTrack(polygon.exteriorRing));
            lines.addAll(polygon.interiorRings.map(this::toTrack));
        }
        if (lines.isEmpty() && !placemark.routeTracks.containsNonEmptyTracks()) {
            waypoints.addAll(pointWaypoints);
            return;
        }
        Route route = new Route();
        route.setTitle(placemark.name != null ? placemark.name : getSuggestedTitle());
        route.setDescription(placemark.description);
        route.setCreationDate(placemark.timeStamp);
        route.setTracks(placemark.routeTracks);
        for (RouteTrack track : lines) route.getTracks().addTrack(track);
        for (Waypoint waypoint : pointWaypoints) route.addWaypoint(waypoint);
        didReadRoute(route);
    }

    private Waypoint toWaypoint(KMLPlacemark placemark, KMLPoint point) {
        Waypoint waypoint = new Waypoint(new DBPoint(point.coordinates.lat, point.coordinates.lon));
        // Without an absolute mode the height is dropped, even when the coordinates held one.
        if (point.altitudeMode == KMLAltitudeMode.ABSOLUTE) waypoint.setAltitude(point.coordinates.altitude);
        // Every point of one placemark gets the same title, description, time and images.
        waypoint.setTitle(placemark.name);
        waypoint.setDescription(placemark.description);
        waypoint.setCreationDate(placemark.timeStamp);
        for (String path : placemark.imagePaths) {
            ImageItem imageItem = new ImageItem();
            imageItem.setPath(path);
            waypoint.getImageItems().add(imageItem);
        }
        return waypoint;
    }

    private RouteTrack toTrack(KMLLineString lineString) {
        return new RouteTrack(lineString.points.map(point -> toRouteItem(point, lineString.altitudeMode)));
    }

    private static RouteItem toRouteItem(WGSPoint3D point, KMLAltitudeMode altitudeMode) {
        RouteItem item = new RouteItem(point.lat, point.lon);
        if (altitudeMode == KMLAltitudeMode.ABSOLUTE) item.setAltitude(point.altitude);
        return item;
    }

    /** Tuples "lon,lat[,alt]" separated by white space; invalid tuples are skipped. */
    private static FList<WGSPoint3D> parseCoordinates(String text) {
        FList<WGSPoint3D> points = new FList<>();
        // Spaces after commas are collapsed first so "5.1, 52.0" stays one tuple; then tuples
        // split on white space, e.g. "5.1,52.0,3 5.2,52.1" gives two points, the second with NaN
        // altitude. Leading white space yields an empty tuple, which the length check skips.
        for (String tuple : text.replaceAll(",\\s+", ",").split("\\s+")) {
            String[] parts = tuple.split(",");
            if (parts.length < 2) continue;
            Double lon = DoubleTools.parseNullableDouble(parts[0]);
            Double lat = DoubleTools.parseNullableDouble(parts[1]);
            Double altitude = parts.length > 2 ? DoubleTools.parseNullableDouble(parts[2]) : null;
            if (lat == null || lon == null || !WGSPoint.isValid(new DBPoint(lat, lon))) continue;
            // Built as lat, lon, altitude, the reverse of the text's order; NaN marks a missing or
            // unreadable altitude.
            points.add(new WGSPoint3D(lat, lon, altitude == null ? Double.NaN : altitude));
        }
        return points;
    }

    /** Moves the img tags of files that exist inside the extracted archive into imagePaths. */
    private String takeImages(String description) throws IOException {
        Matcher matcher = IMAGE_TAG.matcher(description);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            File image = resolveInArchive(matcher.group(1));
            // Only existing files inside the archive count; remote or missing images stay in the
            // description as they were.
            boolean isLocal = image != null && image.isFile();
            if (isLocal) placemark.imagePaths.add(image.getPath());
            // The kept tag goes through quoteReplacement because appendReplacement would read $
            // and \ in it as group references and escapes.
            matcher.appendReplacement(result, isLocal ? "" : Matcher.quoteReplacement(matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString().trim();
    }

    /** The file a relative path points to, or null when it lies outside the extracted archive. */
    private File resolveInArchive(String path) throws IOException {
        // A colon marks a URL scheme or a drive letter, which never resolves into the archive;
        // without a base folder nothing does.
        if (baseImageFilePath == null || path.contains(":")) return null;
        // Relative paths resolve against the KML file's own folder, or the base folder when the
        // source file is unknown.
        File folder = sourceFilePath != null ? sourceFilePath.getParentFile() : baseImageFilePath;
        // Canonical form collapses ".." parts, so "../x.jpg" is checked by where it really points.
        File file = new File(folder, path).getCanonicalFile();
        // The separator is appended so a sibling such as /a/bc is not taken as inside base /a/b.
        String base = baseImageFilePath.getCanonicalPath() + File.separator;
        return file.getPath().startsWith(base) ? file : null;
    }

    private void reportLink() throws IOException {
        // Links that do not resolve inside the archive are dropped; the target file need not
        // exist.
        File file = linkHref == null ? null : resolveInArchive(linkHref);
        if (file == null) return;
        String base = baseImageFilePath.getCanonicalPath() + File.separator;
        // Reported relative to the archive root with '/' separators, e.g. base /x/a and file
        // /x/a/sub/d.kml give "sub/d.kml".
        didFindLinkToOtherFile(file.getPath().substring(base.length()).replace(File.separatorChar, '/'), linkName);
    }

    /** Reports the innermost open folder under the given name unless it was already. */
    private void reportFolder(String name) {
        // The flag is set even without a listener, so the folder is marked once and its end stays
        // consistent.
        if (folders.isEmpty() || folders.getLast()) return;
        folders.set(folders.size() - 1, true);
        if (folderManagerListener == null) return;
        // Waypoints read so far belong to the enclosing folder, so they are reported before the
        // new one is pushed.
        reportWaypoints();
        folderManagerListener.parserDidPushFolder(name, name);
    }

    private void reportWaypoints() {
        if (waypoints.isEmpty()) return;
        // Reports a new list built from the pending waypoints, then clears the pending list.
        didReadWaypoints(new FList<>(waypoints), null);
        waypoints.clear();
    }

    private static Date parseDate(String text) {
        // Tried in order: seconds accuracy, then fractional seconds with a zone offset, then a
        // date alone; the first that parses wins, and null means none did.
        SimpleDateFormat[] formats = {
                DateFormatterTools.iso8601_secondsAccuracy(),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", java.util.Locale.US),
                DateFormatterTools.iso8601_dateAccuracy()};
        for (SimpleDateFormat format : formats) {
            try {
                return format.parse(text);
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
