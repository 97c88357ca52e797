/*
 * Produces a complete GPX document by driving one GPXBuilder, whose output goes to the listener
 * given at construction. Each export method writes the header that opens gpx, then its content,
 * then the footer that closes gpx, so header and footer must stay paired. A route export adds
 * metadata, waypoints and tracks in GPX 1.1 schema order. The export parameters choose how tracks
 * map to trkseg elements, and archiveImagePaths decides whether waypoint images are written.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLAttribute;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLBuilderListener;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

/*
	Transform waypoints and tracks to GPX, using GPXBuilder.
 */
public class GPXExporter<E extends Exception> {

    // If null, then no image media entries are written
    public FMap<File, String> archiveImagePaths = null;

    private GPXExportParameters exportParameters = new GPXExportParameters();

    public final GPXBuilder<E> gpxBuilder = new GPXBuilder<>();

    public GPXExporter(XMLBuilderListener<E> listener) {
        gpxBuilder.setListener(listener);
    }


    /**
     * Drops the builder's reference to the listener.
     */
    public void destroy() {
        gpxBuilder.setListener(null);
    }

    /**
     * The object is stored as given, not copied, so later changes to it affect subsequent exports.
     * It must not be null, because addTracks switches on its join method.
     */
    public void setExportParameters(GPXExportParameters exportParameters) {
        this.exportParameters = exportParameters;
    }

    public void exportRoute(Route route) throws E {
        if (route == null) {
            return;
        }
        // This order matches the GPX 1.1 schema: metadata, then wpt, then trk. No rte is written
        // for a route.
        addHeader();
        addMetaData(route);
        addWaypoints(route.getWaypoints());
        addTracks(route.getTracks());
        addFooter();
    }

      /**
       * routePoints must not be null; every point goes into a single rte element.
       */
      public void exportRoutePoints(Collection<DBPoint> routePoints) throws E {
        addHeader();
        addRoutePoints(routePoints);
        addFooter();
    }

    public void exportWaypoints(Collection<Waypoint> waypoints) throws E {
        addHeader();
        addWaypoints(waypoints);
        addFooter();
    }


    /* GPX Tags */

    private void addHeader() throws E {
        gpxBuilder.appendToXML("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n");

        // These declare the default GPX 1.1 namespace, xsi for schemaLocation, and the prefix used
        // by the custom extension elements such as media and routetype.
        FList<XMLAttribute> attr = new FList<>();
		attr.add(new XMLAttribute("xmlns","http://www.topografix.com/GPX/1/1"));
		attr.add(new XMLAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance"));
		attr.add(new XMLAttribute("xmlns:topogps","http://www.trailapp.example/xmlschemas/TopoGPSExtension/v1"));
        attr.add(new XMLAttribute("version", "1.1"));
        attr.add(new XMLAttribute("creator", "Topo GPS 5.7.0 (Android) - https://www.trailapp.example"));
        attr.add(new XMLAttribute("xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.trailapp.example/xmlschemas/TopoGPSExtension/v1 http://www.trailapp.example/xmlschemas/TopoGPSExtensionv1.xsd"));
        gpxBuilder.startTag("gpx", attr, true);
    }

    private void addFooter() throws E {
        gpxBuilder.finishTag("gpx");
    }

    private void addMetaData(Route route) throws E {

        if (route == null) {
            return;
        }

        gpxBuilder.startTag("metadata", true);
        gpxBuilder.append("name", route.getTitle());
        gpxBuilder.append("desc", route.getDescription());

        addAuthorData(route);

        addCopyrightData(route);

        gpxBuilder.appendURL(route.getUrl(), route.getUrlName());

        gpxBuilder.append("time", route.getCreationDate());

        gpxBuilder.append("keywords", route.getKeyWords());

        addTopoGPSData(route);

        gpxBuilder.finishTag("metadata");
    }

    private void addAuthorData(Route route) throws E {
        gpxBuilder.startTag("author", true);
        gpxBuilder.append("name", route.getAuthor());
        gpxBuilder.appendEmailAddress(route.getAuthorEmail());
        gpxBuilder.appendURL(route.getAuthorUrl(), null);
        gpxBuilder.finishTag("author");
    }

    private void addCopyrightData(Route route) throws E {

        String holder = route.getCopyrightHolder();
        if (holder == null || holder.isEmpty()) {
            holder = route.getAuthor();
        }
        if (StringTools.isNullOrEmpty(holder)) {
            return;
        }

        int year = getCopyrightYear(route);
        if (year <= 0) {
            return;
        }

        FList<XMLAttribute> attr = new FList<>();
        attr.add(new XMLAttribute("author", holder));
        gpxBuilder.startTag("copyright", attr, true);
        gpxBuilder.append("year", year);

        gpxBuilder.append("license", route.getCopyrightLicense());

        gpxBuilder.finishTag("copyright");
    }

    private int getCopyrightYear(Route route) {
        int year = route.getCopyrightYear();
        if (year > 0) {
            return year;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = route.getCreationDate();
        if (date == null)
            date = new Date();

        String strYear = dateFormat.format(date);
        try {
            return Integer.parseInt(strYear);
        } catch (NumberFormatException ne) {
            return 0;
        }
    }

    private void addTopoGPSData(Route route) throws E {
        RouteTracks tracks = route.getTracks();
        // A route with no non-empty track, as reported by containsNonEmptyTracks, gets no
        // extensions block at all.
        if (!tracks.containsNonEmptyTracks())
            return;

        gpxBuilder.startTag("extensions", true);

        FList<XMLAttribute> attr = new FList<>();
        attr.add(new XMLAttribute("type", String.valueOf(route.getType().getRawValue())));

        // routetype carries the type's raw value as an attribute and has no content.
        gpxBuilder.startTag("topogps:routetype", attr, false);
        gpxBuilder.finishTag("topogps:routetype");

        gpxBuilder.append("topogps:version", route.getTopoGPSVersion());
        gpxBuilder.append("topogps:uid", route.getUID());

        gpxBuilder.append("topogps:uidsources", route.getUIDSources());

        gpxBuilder.append("topogps:uidversion", route.getVersion());

        gpxBuilder.finishTag("extensions");
    }

    private void addTracks(RouteTracks tracks) throws E {
		// All tracks go into one trk element; only the trkseg split depends on the join method.
		// Unknown methods fall back to one segment per track.
		if(tracks.getTracks().size() == 0)
			return;
        gpxBuilder.startTag("trk", true);

        switch (exportParameters.tracksJoinMethod) {
            case JOIN_CONSECUTIVE:
                addTracksConsecutiveJoin(tracks);
                break;
            case NONE:
            default:
                addTracksNormal(tracks);
        }
        gpxBuilder.finishTag("trk");
    }

    /**
     * Empty tracks are skipped, so no empty trkseg is written. For example, tracks of 5, 0 and 3
     * points give two segments.
     */
    private void addTracksNormal(RouteTracks tracks) throws E {
        for (RouteTrack track : tracks.getTracks()) {
            if (track.getTrackPoints().size() == 0)
                continue;
            startTrackSegment();
            addTrackPoints(track.getTrackPoints());
            finishTrackSegment();
        }
    }

    /**
     * A track joins the open segment when its first point lies less than 0.01 from the previous
     * track's last point, measured by Distance.wgs; otherwise a new segment starts. For example,
     * if B starts where A ends but C starts far away, tracks A, B and C give two segments, A+B and
     * C. isSegmentOpen makes sure the last segment is closed exactly once.
     */
    private void addTracksConsecutiveJoin(RouteTracks tracks) throws E {
        RouteItem lastItem = null;
        boolean isSegmentOpen = false;
        for (RouteTrack track : tracks.getTracks()) {
            RouteItem firstItem = track.getTrackPoints().getFirst();
            if(firstItem == null)
                continue;
            boolean addNewSegment = true;
            if (lastItem != null) {
                double distance = Distance.wgs(lastItem.getPositionWGS(), firstItem.getPositionWGS());
                if (distance < 0.01)
                    addNewSegment = false;
            }
            if (addNewSegment) {
                if (isSegmentOpen) {
                    finishTrackSegment();
                }
                startTrackSegment();
                isSegmentOpen = true;
            }
            addTrackPoints(track.getTrackPoints());

            lastItem = track.getTrackPoints().getLast();
        }
        if (isSegmentOpen) {
            finishTrackSegment();
        }
    }

    private void startTrackSegment() throws E {
        gpxBuilder.startTag("trkseg", true);
    }

    private void finishTrackSegment() throws E {
        gpxBuilder.finishTag("trkseg");
    }

    /**
     * The builder writes each point and drops any with a NaN position.
     */
    private void addTrackPoints(List<RouteItem> trackPointList) throws E {
        for (RouteItem trackPoint : trackPointList) {
            gpxBuilder.append(trackPoint);
        }
    }

    private void addWaypoints(Collection<Waypoint> waypoints) throws E {
        if (waypoints == null) {
            return;
        }
        // archiveImagePaths is passed through as is; when it is null, waypoints are written
        // without media extensions.
        for (Waypoint waypoint : waypoints) {
            gpxBuilder.append(waypoint, archiveImagePaths);
        }
    }

    private void addRoutePoints(Collection<DBPoint> routePoints) throws E {

        // Points with a NaN position are dropped by the builder, so a collection where every point
        // is NaN yields an empty rte.
        gpxBuilder.startTag("rte", true);

        for (DBPoint point : routePoints) {
            gpxBuilder.appendRoutePoint(point);
        }
        gpxBuilder.finishTag("rte");
    }
}
