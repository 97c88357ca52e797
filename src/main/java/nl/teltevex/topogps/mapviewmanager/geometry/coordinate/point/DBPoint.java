/*
 * Mutable pair of doubles used for every kind of coordinate. Equality and hashing work on exact
 * bit-level double comparison. rx and ry round to the nearest int.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

import java.util.Locale;

/**
 * Plain 2-D value. WGS84 points hold latitude in x and longitude in y, projected points hold
 * easting in x and northing in y, boundaries lon in x and lat in y, map points pixels.
 */
public class DBPoint {
    public double x;
    public double y;

    public DBPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public DBPoint(DBPoint point) {
        this(point.x, point.y);
    }

    public int rx() {
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.round(x);
    }

    public int ry() {
        return (int) Math.round(y);
    }

    public boolean isNan() {
        return Double.isNaN(x) || Double.isNaN(y);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DBPoint)) {
            return false;
        }
        DBPoint p = (DBPoint) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // Double.hashCode. Because the fields are public, changing a point after it is put in a
        // hash set makes it unfindable.
        return Double.compare(p.x, x) == 0 && Double.compare(p.y, y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(x) + Double.hashCode(y);
    }

    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator, with six decimals.
        return String.format(Locale.US, "(%f, %f)", x, y);
    }
}
