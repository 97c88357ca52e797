/*
 * SWEREF 99 TM plane. A ProjectionParameters object with central meridian 15, bounds and a
 * caller-chosen display order goes to the transverse Mercator base. Scale, false origin, ellipsoid
 * and datum are not set here, so they come from ProjectionParameters' defaults.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/** Swedish SWEREF 99 TM (taken as WGS84): UTM 33 scale and false easting over all of Sweden. */
public class ProjectionSWEREF99TM extends ProjectionTransverseMercator {

    /**
     * One class serves more than one projection ID, differing only in display order.
     */
    public ProjectionSWEREF99TM(ProjectionID projectionID, CoordinateOrder displayCoordinateOrder) {
        super(projectionID, makeProjPars(displayCoordinateOrder));
    }

    private static ProjectionParameters makeProjPars(CoordinateOrder displayCoordinateOrder) {
        ProjectionParameters pars = new ProjectionParameters();
        pars.lambda0 = 15;
        // Bounds are easting 150 000–1 100 000 m and northing 6 050 000–7 700 000 m.
        pars.minX = 150_000;
        pars.maxX = 1_100_000;
        pars.minY = 6_050_000;
        pars.maxY = 7_700_000;
        pars.displayCoordinateOrder = displayCoordinateOrder;
        return pars;
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        // The display order becomes a suffix of the long name.
        String order = getDisplayCoordinateOrder() == CoordinateOrder.NORTHING_EASTING ? " (N, E)" : " (E, N)";
        return new ProjectionDescription("SWEREF99", "SWEREF 99 TM", "SWEREF 99 TM" + order, R.string.countryName_SE);
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // Same three places as RT90, easting first; the eastings come out about 950 000–970 000 m
        // lower than RT90's and the northings within a few kilometres.
        ArrayList<String> samples = new ArrayList<>();
        // Stockholm, Kiruna and Malmö.
        samples.add("59.3293 18.0686 674571.87 6580743.01");
        samples.add("67.8557 20.2253 719584.06 7536058.85");
        samples.add("55.6050 13.0038 374243.76 6163926.55");
        return samples;
    }
}
