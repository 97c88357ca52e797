package nl.teltevex.topogps.waypoint;

/**
 * A waypoint with its position in an export; the index names its images in an archive.
 */
public class IndexedWaypoint {
    public final int index;
    public final Waypoint waypoint;

    public IndexedWaypoint(int index, Waypoint waypoint) {
        this.index = index;
        this.waypoint = waypoint;
    }
}
