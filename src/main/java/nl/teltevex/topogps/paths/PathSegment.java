/*
 * Base for drawable polylines. It holds the added points and the shared PathPaint, and subclasses
 * implement drawing and nearest-distance tests over those points. PathTile calls drawInCanvas on
 * each segment it holds.
 */
package nl.teltevex.topogps.paths;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * A polyline in map pixels (unscaled xy) drawn with one PathPaint.
 */
public abstract class PathSegment {
    protected final List<DBPoint> points;
    protected final PathPaint pathPaint;

    public PathSegment(PathPaint pathPaint) {
        // 16 is only the starting capacity of the point list; more points can still be added.
        this(pathPaint, 16);
    }

    public PathSegment(PathPaint pathPaint, int numPoints) {
        this.pathPaint = pathPaint;
        this.points = new ArrayList<>(numPoints);
    }

    public void addPoint(DBPoint pt) {
        // Points keep their insertion order, which is the order of the polyline.
        points.add(new DBPoint(pt));
    }

    /** Draws on a canvas already scaled by scale, with the map shifted by (deltaLeft, deltaTop). */
    public abstract void drawInCanvas(Canvas c, double scale, int deltaLeft, int deltaTop);

    /** Smallest squared distance, in map pixels, from the point to the polyline. */
    public abstract double getMinimalSquaredDistance(DBPoint testPoint);
}
