/*
 * Keeps a polyline's points together with the projection they are in, and sums the ground length
 * of a list of such polylines.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.baseElements;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.tools.CopyMode;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Polyline in the coordinates of one projection.
 */
public class LineString {
    private final FList<DBPoint> points;
    private final ProjectionID projectionID;

    public LineString(FList<DBPoint> points, ProjectionID projectionID, CopyMode copyMode) {
        // COPY makes a new DBPoint from each point, so later changes to the caller's points do not
        // reach this line; otherwise the caller's list is shared.
        this.points = (copyMode == CopyMode.COPY) ? points.map(DBPoint::new) : points;
        this.projectionID = projectionID;
    }

    public FList<DBPoint> getPoints() {
        return points;
    }

    public DBPoint getStartPoint() {
        return points.getFirst();
    }

    public DBPoint getEndPoint() {
        return points.getLast();
    }

    public ProjectionID getProjectionID() {
        return projectionID;
    }

    /**
     * Summed great-circle length of all line strings; points of other projections are taken to
     * WGS84 first.
     */
    public static double computeLengthInKM(FList<LineString> lineStrings) {
        double length = 0;
        for (LineString lineString : lineStrings) {
            // WGS84 lines need no conversion, so the projection stays null and their points are
            // used as they are.
            ProjectionBase projection = (lineString.projectionID == ProjectionID.WGS84) ? null : ProjectionSelector.getProjection(lineString.projectionID);
            // Reset for each line string, so no distance is counted between the end of one line
            // and the start of the next.
            DBPoint previous = null;
            for (DBPoint point : lineString.points) {
                DBPoint wgs = (projection == null) ? point : projection.toWGS84(point);
                if (previous != null) {
                    // Only segments count: a line with one point adds nothing, and an empty list
                    // gives 0.
                    length += Distance.wgs(previous, wgs);
                }
                previous = wgs;
            }
        }
        return length;
    }
}
