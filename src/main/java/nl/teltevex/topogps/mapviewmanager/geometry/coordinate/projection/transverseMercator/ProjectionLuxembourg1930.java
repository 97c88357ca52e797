/*
 * Sets up the Luxembourg Gauss plane by filling a ProjectionParameters object and passing it to
 * the transverse Mercator base, which does the conversion. The LUXEMBOURG1930 datum supplies the
 * Helmert shift to WGS84. The rest only labels the axes, names the projection and lists check
 * points.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.AxisTitles;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;

/** Luxembourg 1930 / Gauss (LUREF) on the International 1924 ellipsoid. */
public class ProjectionLuxembourg1930 extends ProjectionTransverseMercator {

    public ProjectionLuxembourg1930() {
        // makeProjPars is static because Java allows no instance call before super().
        super(ProjectionID.LUXEMBOURG1930, makeProjPars());
    }

    private static ProjectionParameters makeProjPars() {
        ProjectionParameters pars = new ProjectionParameters();
        // Central meridian and origin latitude in decimal degrees, unit scale, and a false origin
        // of 80 000 / 100 000 m.
        pars.lambda0 = 6.166666666666667;
        pars.phi0 = 49.833333333333333;
        pars.k0 = 1;
        pars.X0 = 80_000;
        pars.Y0 = 100_000;
        // Bounds are x 40 000–110 000 m and y 50 000–145 000 m, holding the false origin.
        pars.minX = 40_000;
        pars.maxX = 110_000;
        pars.minY = 50_000;
        pars.maxY = 145_000;
        pars.ellipsoidType = EllipsoidType.INTERNATIONAL_1924;
        pars.datumID = DatumID.LUXEMBOURG1930;
        return pars;
    }

    @Override
    public AxisTitles getAxisTitles() {
        return new AxisTitles("X", "Y");
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("LUREF", "LUREF", "Luxembourg 1930 / Gauss", R.string.countryName_LU);
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // Latitude, longitude, x, y; Luxembourg City lies just south-west of the origin, hence x
        // and y below 80 000 and 100 000.
        ArrayList<String> samples = new ArrayList<>();
        // Luxembourg City, Clervaux and Esch-sur-Alzette.
        samples.add("49.6116 6.1319 77382.10 75219.76");
        samples.add("50.0547 6.0313 70200.86 124512.53");
        samples.add("49.4958 5.9806 66415.40 62356.48");
        return samples;
    }
}
