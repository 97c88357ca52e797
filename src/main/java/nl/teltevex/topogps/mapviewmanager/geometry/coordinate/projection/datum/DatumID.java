/*
 * Converts latitude/longitude between a local geodetic datum and WGS84 through Earth-centred
 * Cartesian coordinates. cartesian turns a point into x, y, z on the source ellipsoid, shift
 * applies the datum's seven Helmert parameters forward or backward, and geodetic turns the result
 * back into latitude/longitude on the target ellipsoid. Heights are taken as zero on the way in
 * and dropped on the way out. A datum with no parameters passes points through untouched.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;

/**
 * Geodetic datums with their 7-parameter Helmert shift to WGS84 (position-vector convention:
 * translations in m, rotations in arc seconds, scale in ppm). Datums that lie within about a metre
 * of WGS84 (ETRS89, SWEREF99, RGF93, NZGD2000) are taken as WGS84.
 */
public enum DatumID {
    /**
     * No arguments, so helmert is an empty array and both conversions return their input
     * unchanged.
     */
    WGS84(EllipsoidType.WGS84),
    DHDN(EllipsoidType.BESSEL_1841, 598.1, 73.7, 418.2, 0.202, 0.045, -2.455, 6.7),
    AMERSFOORT(EllipsoidType.BESSEL_1841, 565.417, 50.3319, 465.552, -0.398957, 0.343988, -1.8774, 4.0725),
    CH1903(EllipsoidType.BESSEL_1841, 674.374, 15.056, 405.346, 0, 0, 0, 0),
    RT90(EllipsoidType.BESSEL_1841, 414.1, 41.3, 603.1, -0.855, 2.141, -7.023, 0),
    OSGB36(EllipsoidType.AIRY_1830, 446.448, -125.157, 542.06, 0.15, 0.247, 0.842, -20.489),
    LUXEMBOURG1930(EllipsoidType.INTERNATIONAL_1924, -189.681, 18.3463, -42.7695, -0.33746, -3.09264, 2.53861, 0.4598);

    private static final double ARC_SECOND = Math.PI / (180 * 3600);

    public final EllipsoidType ellipsoidType;
    /**
     * Order is tx, ty, tz, rx, ry, rz, scale; shift reads all seven by index, so every constant
     * other than WGS84 needs seven values.
     */
    private final double[] helmert;

    DatumID(EllipsoidType ellipsoidType, double... towgs84) {
        this.ellipsoidType = ellipsoidType;
        this.helmert = towgs84;
    }

    /** (lat, lon) on this datum to (lat, lon) on WGS84. */
    public DBPoint toWGS84(DBPoint latlon) {
        if (helmert.length == 0) return latlon;
        // Cartesian on this datum's ellipsoid, forward shift, then geodetic on WGS84; fromWGS84
        // runs the same chain the other way, starting on WGS84.
        return geodetic(shift(cartesian(latlon, ellipsoidType), true), EllipsoidType.WGS84);
    }

    /** (lat, lon) on WGS84 to (lat, lon) on this datum. */
    public DBPoint fromWGS84(DBPoint latlon) {
        if (helmert.length == 0) return latlon;
        return geodetic(shift(cartesian(latlon, EllipsoidType.WGS84), false), ellipsoidType);
    }

    private double[] shift(double[] p, boolean forward) {
        // Rotations become radians and the scale a factor; DHDN's 6.7 ppm, for example, gives m =
        // 1.0000067.
        double rx = helmert[3] * ARC_SECOND, ry = helmert[4] * ARC_SECOND, rz = helmert[5] * ARC_SECOND;
        double m = 1 + helmert[6] * 1e-6;
        if (forward) {
            // Forward: the scale times the small-angle rotation of p, plus the translation.
            return new double[]{
                    helmert[0] + m * (p[0] - rz * p[1] + ry * p[2]),
                    helmert[1] + m * (rz * p[0] + p[1] - rx * p[2]),
                    helmert[2] + m * (-ry * p[0] + rx * p[1] + p[2])};
        }
        // Backward: remove the translation and the scale first, then rotate by the transposed
        // matrix, which undoes the forward rotation to first order in the small angles.
        double x = (p[0] - helmert[0]) / m, y = (p[1] - helmert[1]) / m, z = (p[2] - helmert[2]) / m;
        return new double[]{x + rz * y - ry * z, -rz * x + y + rx * z, ry * x - rx * y + z};
    }

    private static double[] cartesian(DBPoint latlon, EllipsoidType ellipsoid) {
        // DBPoint carries latitude in x and longitude in y here.
        double phi = Math.toRadians(latlon.x), lambda = Math.toRadians(latlon.y);
        double e2 = ellipsoid.e2();
        // n is the prime-vertical radius of curvature; with height zero, z uses n·(1 − e2).
        double n = ellipsoid.a / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
        return new double[]{
                n * Math.cos(phi) * Math.cos(lambda),
                n * Math.cos(phi) * Math.sin(lambda),
                n * (1 - e2) * Math.sin(phi)};
    }

    private static DBPoint geodetic(double[] p, EllipsoidType ellipsoid) {
        double e2 = ellipsoid.e2();
        double r = Math.hypot(p[0], p[1]);
        // The starting guess is the exact latitude for a point on the surface, and each pass
        // refines it with the height h implied by the current latitude.
        double phi = Math.atan2(p[2], r * (1 - e2));
        // Ten fixed passes with no convergence test.
        for (int i = 0; i < 10; i++) {
            double n = ellipsoid.a / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
            double h = r / Math.cos(phi) - n;
            phi = Math.atan2(p[2], r * (1 - e2 * n / (n + h)));
        }
        // Longitude comes straight from atan2, so it lies in −180..180.
        return new DBPoint(Math.toDegrees(phi), Math.toDegrees(Math.atan2(p[1], p[0])));
    }
}
