/*
 * Holds the reference ellipsoids as semi-major axis and flattening, from which the squared
 * eccentricity used by the datum conversion is derived.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid;

/** Reference ellipsoids by semi-major axis (m) and inverse flattening. */
public enum EllipsoidType {
    WGS84(6378137.0, 298.257223563),
    GRS80(6378137.0, 298.257222101),
    BESSEL_1841(6377397.155, 299.1528128),
    AIRY_1830(6377563.396, 299.3249646),
    INTERNATIONAL_1924(6378388.0, 297.0);

    public final double a;
    public final double f;

    EllipsoidType(double a, double inverseFlattening) {
        this.a = a;
        this.f = 1 / inverseFlattening;
    }

    /** Square of the first eccentricity. */
    public double e2() {
        // e² = 2f − f²; for WGS84 this is about 0.00669438.
        return f * (2 - f);
    }
}
