/*
 * Groups the segments that fall on one tile and draws them in insertion order with the same scale
 * and offset, so later segments paint over earlier ones.
 */
package nl.teltevex.topogps.paths;

import android.graphics.Canvas;

import java.util.ArrayList;

/** The parts of a path that cross one tile of one zoom level. */
public class PathTile {
    private final ArrayList<PathSegment> segments = new ArrayList<>();

    public void addSegment(PathSegment segment) {
        segments.add(segment);
    }

    public void drawInCanvas(Canvas c, double scale, int deltaLeft, int deltaTop) {
        for (PathSegment segment : segments) {
            segment.drawInCanvas(c, scale, deltaLeft, deltaTop);
        }
    }
}
