/*
 * Groups a route's points into separate track segments and computes values over all of them:
 * whether any segment has points, the summed length and the latitude/longitude bounds. Segments
 * are kept in order; startTrack opens a new segment, and addTrackPoint then fills that one.
 */
package nl.teltevex.topogps.route.track;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The track segments of a route. addTrackPoint adds to the last track, starting one if none.
 */
public class RouteTracks {

    private final FList<RouteTrack> tracks = new FList<>();

    public RouteTracks() {
    }

    /** New track lists holding the same points. */
    public RouteTracks(RouteTracks source) {
        for (RouteTrack track : source.tracks) {
            tracks.add(new RouteTrack(new FList<>(track.getTrackPoints())));
        }
    }

    public FList<RouteTrack> getTracks() { return tracks; }

    public void startTrack() {
        tracks.add(new RouteTrack());
    }

    public void addTrack(RouteTrack track) {
        tracks.add(track);
    }

    public void addTrackPoint(RouteItem item) {
        // Points always go to the last segment, so call startTrack first to begin a separate one;
        // no distance is counted between segments.
        if (tracks.isEmpty()) startTrack();
        tracks.getLast().getTrackPoints().add(item);
    }

    public boolean containsNonEmptyTracks() {
        for (RouteTrack track : tracks) {
            // Tracks can exist without points, so both an empty track list and a list of empty
            // tracks give false.
            if (!track.getTrackPoints().isEmpty()) return true;
        }
        return false;
    }

    /** Sum of the track lengths; the gaps between tracks are not counted. */
    public double computeLengthInKM() {
        double length = 0;
        for (RouteTrack track : tracks) length += track.computeLengthInKM();
        return length;
    }

    /** Null when there are no points. */
    public WGSBounds computeWGSBounds() {
        // The extreme starting values are replaced by the first point, and a single point gives
        // bounds of zero size. x is taken as latitude and y as longitude, the same order in which
        // TopoRouteMetaData builds a DBPoint.
        double south = Double.MAX_VALUE, west = Double.MAX_VALUE, north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;
        boolean any = false;
        for (RouteTrack track : tracks) {
            for (RouteItem item : track.getTrackPoints()) {
                DBPoint p = item.getPositionWGS();
                south = Math.min(south, p.x);
                north = Math.max(north, p.x);
                west = Math.min(west, p.y);
                east = Math.max(east, p.y);
                any = true;
            }
        }
        return any ? new WGSBounds(south, west, north, east) : null;
    }
}
