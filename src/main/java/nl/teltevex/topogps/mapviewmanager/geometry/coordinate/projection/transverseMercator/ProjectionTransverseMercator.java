/*
 * Converts between geographic degrees and transverse Mercator metres with the Krüger series. The
 * constructor derives everything from the ellipsoid's flattening once: the third flattening n, the
 * eccentricity, the rectifying radius, the forward (alpha) and inverse (beta) coefficient tables,
 * and the conformal xi of the origin latitude. All of these are final and shared by both
 * directions. rd runs forward through xiEta. latlon undoes the series with beta and then solves
 * the latitude by Newton iteration. On the geographic side a DBPoint holds latitude in x and
 * longitude in y; on the projected side it holds easting in x and northing in y.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;

/**
 * Transverse Mercator with the Krüger series to sixth order in n (Karney 2011), accurate to well
 * below a millimetre within a few thousand kilometres of the central meridian.
 */
public class ProjectionTransverseMercator extends ProjectionBase {

    /** Parameters of one transverse Mercator; the defaults are those of UTM on WGS84. */
    public static class ProjectionParameters {
        /** Central meridian and latitude of origin in degrees. */
        public double lambda0 = 0, phi0 = 0;
        /**
         * Scale on the central meridian; it multiplies both the easting and the northing offsets.
         */
        public double k0 = 0.9996;
        /** False easting and northing. */
        public double X0 = 500_000, Y0 = 0;
        /**
         * Bounds handed to ProjectionBase; they stay 0 unless a subclass sets them.
         */
        public double minX, maxX, minY, maxY;
        public EllipsoidType ellipsoidType = EllipsoidType.WGS84;
        /**
         * NORTHING_EASTING also sets the boolean passed to the superclass constructor.
         */
        public CoordinateOrder displayCoordinateOrder = CoordinateOrder.EASTING_NORTHING;
        public DatumID datumID = DatumID.WGS84;
    }

    private final ProjectionParameters pars;
    /**
     * e is the first eccentricity and rectifyingRadius converts series radians to metres. xiOrigin
     * is subtracted so that a point at latitude phi0 on the central meridian gets northing Y0.
     */
    private final double e, rectifyingRadius, xiOrigin;
    /**
     * Index j - 1 holds the coefficient of the sin(2j) and cos(2j) terms, for j from 1 to 6.
     */
    private final double[] alpha, beta;

    public ProjectionTransverseMercator(ProjectionID projectionID, ProjectionParameters pars) {
        // The flag is true only for NORTHING_EASTING.
        super(projectionID, pars.datumID, pars.ellipsoidType, pars.minX, pars.maxX, pars.minY, pars.maxY,
                pars.displayCoordinateOrder == CoordinateOrder.NORTHING_EASTING, pars.displayCoordinateOrder);
        this.pars = pars;
        double f = pars.ellipsoidType.f;
        // Third flattening n = f / (2 - f); for WGS84 it is about 0.00168, so the n^6 terms are
        // tiny.
        double n = f / (2 - f), n2 = n * n, n3 = n2 * n, n4 = n3 * n, n5 = n4 * n, n6 = n5 * n;
        // Gives e² = 2f - f².
        e = Math.sqrt(f * (2 - f));
        // Rectifying radius A = a / (1 + n) · (1 + n²/4 + n⁴/64 + n⁶/256); k0 · A turns xi and eta
        // into metres.
        rectifyingRadius = pars.ellipsoidType.a / (1 + n) * (1 + n2 / 4 + n4 / 64 + n6 / 256);
        alpha = new double[]{
                n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180 - 127 * n5 / 288 + 7891 * n6 / 37800,
                13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440 + 281 * n5 / 630 - 1983433 * n6 / 1935360,
                61 * n3 / 240 - 103 * n4 / 140 + 15061 * n5 / 26880 + 167603 * n6 / 181440,
                49561 * n4 / 161280 - 179 * n5 / 168 + 6601661 * n6 / 7257600,
                34729 * n5 / 80640 - 3418889 * n6 / 1995840,
                212378941 * n6 / 319334400};
        beta = new double[]{
                n / 2 - 2 * n2 / 3 + 37 * n3 / 96 - n4 / 360 - 81 * n5 / 512 + 96199 * n6 / 604800,
                n2 / 48 + n3 / 15 - 437 * n4 / 1440 + 46 * n5 / 105 - 1118711 * n6 / 3870720,
                17 * n3 / 480 - 37 * n4 / 840 - 209 * n5 / 4480 + 5569 * n6 / 90720,
                4397 * n4 / 161280 - 11 * n5 / 504 - 830251 * n6 / 7257600,
                4583 * n5 / 161280 - 108847 * n6 / 3991680,
                20648693 * n6 / 638668800};
        // Uses dLambda 0. For phi0 = 0, t is 0 and xi is 0, so northings then count from the
        // equator.
        xiOrigin = xiEta(Math.toRadians(pars.phi0), 0)[0];
    }

    /** Conformal-sphere coordinates (xi, eta) of (phi, dLambda), in units of the rectifying radius. */
    private double[] xiEta(double phi, double dLambda) {
        double sinPhi = Math.sin(phi);
        // t is the tangent of the conformal latitude: sinh(atanh(sin phi) - e · atanh(e · sin
        // phi)).
        double t = Math.sinh(atanh(sinPhi) - e * atanh(e * sinPhi));
        // With dLambda 0 this is the conformal latitude itself.
        double xi1 = Math.atan2(t, Math.cos(dLambda));
        // Grows without bound as the argument nears 1, for example on the equator 90 degrees from
        // the central meridian.
        double eta1 = atanh(Math.sin(dLambda) / Math.sqrt(1 + t * t));
        double xi = xi1, eta = eta1;
        // Each term is evaluated at the spherical xi1 and eta1, which stay unchanged while xi and
        // eta accumulate.
        for (int j = 1; j <= 6; j++) {
            xi += alpha[j - 1] * Math.sin(2 * j * xi1) * Math.cosh(2 * j * eta1);
            eta += alpha[j - 1] * Math.cos(2 * j * xi1) * Math.sinh(2 * j * eta1);
        }
        return new double[]{xi, eta};
    }

    @Override
    public DBPoint rd(DBPoint pointLL) {
        // Latitude comes from x and the longitude offset from y minus lambda0; the offset is not
        // wrapped into ±180.
        double[] xiEta = xiEta(Math.toRadians(pointLL.x), Math.toRadians(pointLL.y - pars.lambda0));
        return new DBPoint(
                pars.X0 + pars.k0 * rectifyingRadius * xiEta[1],
                pars.Y0 + pars.k0 * rectifyingRadius * (xiEta[0] - xiOrigin));
    }

    @Override
    public DBPoint latlon(DBPoint pointRD) {
        // Reverses the scaling of rd and adds xiOrigin back.
        double xi = (pointRD.y - pars.Y0) / (pars.k0 * rectifyingRadius) + xiOrigin;
        double eta = (pointRD.x - pars.X0) / (pars.k0 * rectifyingRadius);
        double xi1 = xi, eta1 = eta;
        // Subtracts the beta series, evaluated at the fixed xi and eta, to reach the spherical xi1
        // and eta1.
        for (int j = 1; j <= 6; j++) {
            xi1 -= beta[j - 1] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
            eta1 -= beta[j - 1] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
        }
        double sinhEta1 = Math.sinh(eta1), cosXi1 = Math.cos(xi1);
        // Tangent of the conformal latitude: sin xi1 / sqrt(sinh² eta1 + cos² xi1).
        double tauConformal = Math.sin(xi1) / Math.hypot(sinhEta1, cosXi1);
        // Longitude offset from the central meridian.
        double dLambda = Math.atan2(sinhEta1, cosXi1);
        // Newton iteration from the conformal to the geodetic latitude (tau = tan phi).
        double tau = tauConformal, e2 = e * e;
        // Each step finds the conformal tangent tauI of the current tau and corrects tau by the
        // inverse derivative. It stops after 10 steps, or once the step is below 1e-14.
        for (int i = 0; i < 10; i++) {
            double sigma = Math.sinh(e * atanh(e * tau / Math.sqrt(1 + tau * tau)));
            double tauI = tau * Math.sqrt(1 + sigma * sigma) - sigma * Math.sqrt(1 + tau * tau);
            double delta = (tauConformal - tauI) / Math.sqrt(1 + tauI * tauI)
                    * (1 + (1 - e2) * tau * tau) / ((1 - e2) * Math.sqrt(1 + tau * tau));
            tau += delta;
            if (Math.abs(delta) < 1e-14) break;
        }
        // Longitude is lambda0 plus the offset and is not wrapped.
        return new DBPoint(Math.toDegrees(Math.atan(tau)), pars.lambda0 + Math.toDegrees(dLambda));
    }

    /**
     * At |x| = 1 this gives an infinity; beyond 1 the log of a negative ratio gives NaN.
     */
    private static double atanh(double x) {
        return 0.5 * Math.log((1 + x) / (1 - x));
    }
}
