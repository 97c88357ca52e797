/*
 * Holds one ordered sequence of route points and derives from it the start position, the path
 * length in kilometres, a noise threshold and a thinned point list. All distances come from
 * Distance.wgs between point positions.
 */
package nl.teltevex.topogps.route.track;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * One track segment: an ordered list of track points.
 */
public class RouteTrack {

    /** Recorded tracks jitter by a few metres; moves below this are noise. */
    private static final double RECORDED_TRACK_THRESHOLD_IN_KM = 0.005;

    private final FList<RouteItem> trackPoints;

    public RouteTrack() {
        this(new FList<>());
    }

    public RouteTrack(FList<RouteItem> trackPoints) {
        this.trackPoints = trackPoints;
    }

    public FList<RouteItem> getTrackPoints() { return trackPoints; }

    /** Null for an empty track. */
    public DBPoint getStartPositionWGS() {
        RouteItem first = trackPoints.getFirst();
        return first == null ? null : first.getPositionWGS();
    }

    public double computeLengthInKM() {
        double length = 0;
        // Sums the distance of each consecutive pair, so a track with zero or one point has length
        // 0.
        for (int i = 1; i < trackPoints.size(); i++) {
            length += Distance.wgs(trackPoints.get(i - 1).getPositionWGS(), trackPoints.get(i).getPositionWGS());
        }
        return length;
    }

    /**
     * Smallest move worth counting when summing distances: a few metres for a recorded track (its
     * points have time stamps), 0 for a planned or imported one without times.
     */
    public double getRecommendedMinimalDistanceThresholdInKM() {
        for (RouteItem item : trackPoints) {
            // A single time-stamped point is enough to treat the whole track as recorded and
            // return 5 metres.
            if (item.getTimeStamp() != null) return RECORDED_TRACK_THRESHOLD_IN_KM;
        }
        return 0;
    }

    /**
     * The first point, then each point at least minSurveyDistanceInKM from the last one taken, and
     * always the last point. Empty for an empty track.
     */
    public FList<DBPoint> getPointsSurveyDistance(double minSurveyDistanceInKM) {
        FList<DBPoint> points = new FList<>();
        DBPoint last = null;
        for (RouteItem item : trackPoints) {
            DBPoint p = item.getPositionWGS();
            // Distances are measured from the last point kept, not from the previous point.
            // Example with a 5 m minimum and points at 0, 3, 6 and 7 m along a line: 0 is kept, 3
            // is dropped, 6 is kept and 7 is dropped here.
            if (last == null || Distance.wgs(last, p) >= minSurveyDistanceInKM) {
                points.add(p);
                last = p;
            }
        }
        RouteItem lastItem = trackPoints.getLast();
        // The final point is appended when it is not the position last kept, so in the example
        // above 7 m ends the list; an empty track skips this step.
        if (lastItem != null && lastItem.getPositionWGS() != last) {
            points.add(lastItem.getPositionWGS());
        }
        return points;
    }
}
