/*
 * Swedish RT90 plane. A ProjectionParameters object with Bessel 1841, the RT90 datum and
 * northing-first display goes to the transverse Mercator base, which does the conversion. Only the
 * axis titles, description and samples are added here.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.AxisTitles;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;

/** Swedish RT90 2.5 gon V on Bessel 1841; written northing (X) first, then easting (Y). */
public class ProjectionRT90 extends ProjectionTransverseMercator {

    public ProjectionRT90() {
        super(ProjectionID.RT90_2D5_GON_V, makeProjPars());
    }

    private static ProjectionParameters makeProjPars() {
        ProjectionParameters pars = new ProjectionParameters();
        // Central meridian in decimal degrees with unit scale and a false easting of 1 500 000 m;
        // origin latitude and false northing keep their defaults.
        pars.lambda0 = 15.808277777777778;
        pars.k0 = 1;
        pars.X0 = 1_500_000;
        // Bounds are easting 1 200 000–1 900 000 m and northing 6 100 000–7 700 000 m.
        pars.minX = 1_200_000;
        pars.maxX = 1_900_000;
        pars.minY = 6_100_000;
        pars.maxY = 7_700_000;
        pars.ellipsoidType = EllipsoidType.BESSEL_1841;
        pars.datumID = DatumID.RT90;
        pars.displayCoordinateOrder = CoordinateOrder.NORTHING_EASTING;
        return pars;
    }

    @Override
    public AxisTitles getAxisTitles() {
        // The easting is titled Y and the northing X.
        return new AxisTitles("Y", "X");
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("RT90", "RT90", "RT90 2.5 gon V", R.string.countryName_SE);
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // The easting is stored before the northing, e.g. Stockholm at 1628832.57 east and
        // 6580908.60 north, even though the display puts the northing first.
        ArrayList<String> samples = new ArrayList<>();
        // Stockholm, Kiruna and Malmö.
        samples.add("59.3293 18.0686 1628832.57 6580908.60");
        samples.add("67.8557 20.2253 1685893.61 7535804.34");
        samples.add("55.6050 13.0038 1323454.84 6167516.43");
        return samples;
    }
}
