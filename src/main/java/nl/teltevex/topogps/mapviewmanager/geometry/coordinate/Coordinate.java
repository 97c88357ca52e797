/*
 * Holds one map layer's projection parameters and turns map pixels into projected coordinates by a
 * shift and scale, then into WGS84 through the projection, and back again. setProjectionParameters
 * must be called before any conversion, since every method reads the parameters or the projection
 * it sets. Rect conversions map nine points of a rect and take their bounding box. The north angle
 * is found by stepping a little north and comparing the two pixels.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSRect;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.tools.functional.Mapper;

/**
 * Converts between map pixels (xy, unscaled, y down, (0,0) the map's top-left) and WGS84
 * (lat, lon) for one map layer: pixel (0,0) lies at the projected point (X0, Y0), and each pixel
 * spans pixelInMeter projected units, easting to the right and northing up.
 */
public class Coordinate {

    /**
     * Null until setProjectionParameters; it is always replaced together with projection, so the
     * two match.
     */
    private MapLayerProjectionParameters parameters;
    private ProjectionBase projection;

    public void setProjectionParameters(MapLayerProjectionParameters parameters) {
        this.parameters = parameters;
        this.projection = ProjectionSelector.getProjection(parameters.projectionID);
    }

    public ProjectionBase getProjection() {
        return projection;
    }

    public double getPixelInMeter() {
        return parameters.pixelInMeter;
    }

    /** Map pixel to the projection's own coordinates. */
    public DBPoint dbFromXY(DBPoint xy) {
        // Example: X0 = 1000, Y0 = 5000 and pixelInMeter = 2 map pixel (10, 20) to (1020, 4960); y
        // is subtracted because pixels grow downward and northing grows upward.
        return new DBPoint(parameters.X0 + xy.x * parameters.pixelInMeter, parameters.Y0 - xy.y * parameters.pixelInMeter);
    }

    public DBPoint xyFromDB(DBPoint db) {
        // Exact inverse of dbFromXY: with the same parameters, (1020, 4960) gives back (10, 20).
        return new DBPoint((db.x - parameters.X0) / parameters.pixelInMeter, (parameters.Y0 - db.y) / parameters.pixelInMeter);
    }

    public DBPoint wgsFromXY(DBPoint xy) {
        return projection.toWGS84(dbFromXY(xy));
    }

    public DBPoint xyFromWGS(DBPoint wgs) {
        return xyFromDB(projection.fromWGS84(wgs));
    }

    public ArrayList<DBPoint> xyPoints(ArrayList<DBPoint> wgsPoints) {
        ArrayList<DBPoint> result = new ArrayList<>(wgsPoints.size());
        for (DBPoint wgs : wgsPoints) {
            result.add(xyFromWGS(wgs));
        }
        return result;
    }

    /** Smallest rect (top < bottom) holding all points; null for no points. */
    public DBRect boundingBox(ArrayList<DBPoint> points) {
        if (points.isEmpty()) {
            return null;
        }
        // Starts inverted, with left and top at the largest value and right and bottom at the most
        // negative, so the first point sets all four sides.
        DBRect r = new DBRect(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        for (DBPoint p : points) {
            r.left = Math.min(r.left, p.x);
            r.top = Math.min(r.top, p.y);
            r.right = Math.max(r.right, p.x);
            r.bottom = Math.max(r.bottom, p.y);
        }
        return r;
    }

    /** Bounding box of the mapped corners and edge midpoints of the rect (edges may curve). */
    private DBRect mappedBoundingBox(DBRect rect, Mapper<DBPoint, DBPoint> mapper) {
        ArrayList<DBPoint> points = new ArrayList<>(9);
        for (int i = 0; i <= 2; i++) {
            for (int j = 0; j <= 2; j++) {
                // i and j step over 0, half and all of the width and height, giving nine samples
                // that include the centre.
                points.add(mapper.map(new DBPoint(rect.left + i * rect.getWidth() / 2, rect.top + j * rect.getHeight() / 2)));
            }
        }
        return boundingBox(points);
    }

    /** The xy bounding box of a WGS rect whose corners hold (lat, lon). */
    public DBRect wgsRect2xyRect(DBRect wgsRect) {
        return mappedBoundingBox(wgsRect, this::xyFromWGS);
    }

    public WGSRect xyRect2wgsRect(DBRect xyRect) {
        // The mapped points hold (lat, lon), so b.right is the largest latitude and b.top the
        // smallest longitude; the first WGSRect point is the north-west corner and the second the
        // south-east.
        DBRect b = mappedBoundingBox(xyRect, this::wgsFromXY);   // x: lat, y: lon
        return new WGSRect(new DBPoint(b.right, b.top), new DBPoint(b.left, b.bottom));
    }

    public WGSBounds wgsBoundsWithXYRect(DBRect xyRect) {
        WGSRect r = xyRect2wgsRect(xyRect);
        return new WGSBounds(r.right, r.top, r.left, r.bottom);
    }

    /**
     * Clockwise angle from the map's top to true north at the point, in degrees.
     */
    public double trueNorthAngleInDegreesWithWGS(DBPoint wgs) {
        // Steps 0.001 degree north in latitude, except at 89 degrees and above, where it steps
        // south so the sample stays below the pole; signum turns the south step back to point
        // north.
        double step = (wgs.x < 89.0) ? 0.001 : -0.001;
        DBPoint xy = xyFromWGS(wgs);
        DBPoint xyNorth = xyFromWGS(new DBPoint(wgs.x + step, wgs.y));
        double dx = Math.signum(step) * (xyNorth.x - xy.x);
        double dy = Math.signum(step) * (xyNorth.y - xy.y);
        // atan2(dx, -dy) is 0 when north points straight up the map (negative dy, as y grows down)
        // and 90 when it points right; example: xyNorth one pixel right and level gives dx = 1, dy
        // = 0, so 90 degrees.
        return Math.toDegrees(Math.atan2(dx, -dy));
    }
}
