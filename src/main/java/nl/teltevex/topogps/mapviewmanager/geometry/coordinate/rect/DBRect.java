/*
 * Holds a mutable rectangle of four edges, with helpers for its corners, size, containment and NaN
 * checks. Nothing keeps left ≤ right or top ≤ bottom, so the width and height can be negative.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * Rectangle in "row style": top < bottom for map pixels and col/row units, so the height is
 * bottom - top.
 */
public class DBRect {
    public double left;
    public double top;
    public double right;
    public double bottom;

    /**
     * Leaves all four edges at 0.
     */
    public DBRect() {
    }

    public DBRect(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public DBPoint getTopLeft() { return new DBPoint(left, top); }
    public DBPoint getTopRight() { return new DBPoint(right, top); }
    public DBPoint getBottomLeft() { return new DBPoint(left, bottom); }
    public DBPoint getBottomRight() { return new DBPoint(right, bottom); }
    /**
     * Midpoint of the edges; the result is the same whatever the orientation.
     */
    public DBPoint getCenter() { return new DBPoint((left + right) / 2, (top + bottom) / 2); }

    public double getWidth() { return right - left; }
    /**
     * Negative when bottom is less than top, as with a y-up rect.
     */
    public double getHeight() { return bottom - top; }

    /** Inclusive of the edges, whichever way the rect is oriented. */
    public boolean containsPoint(DBPoint p) {
        // Thanks to min and max, a rect with left 10 and right 0 still contains x 5. Points on an
        // edge count as inside.
        return p.x >= Math.min(left, right) && p.x <= Math.max(left, right)
                && p.y >= Math.min(top, bottom) && p.y <= Math.max(top, bottom);
    }

    /**
     * True as soon as any one edge is NaN.
     */
    public boolean isNan() {
        return Double.isNaN(left) || Double.isNaN(top) || Double.isNaN(right) || Double.isNaN(bottom);
    }
}
