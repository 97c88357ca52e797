/*
 * New Zealand's transverse Mercator plane. A ProjectionParameters object with central meridian,
 * false origin, bounds, GRS80 and a caller-chosen display order goes to the base class, which does
 * the conversion. Datum and scale factor are not set here and keep ProjectionParameters' defaults.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;

/** New Zealand Transverse Mercator 2000 (NZGD2000, taken as WGS84) on GRS80. */
public class ProjectionNZTM2000 extends ProjectionTransverseMercator {

    public ProjectionNZTM2000(ProjectionID projectionID, CoordinateOrder displayCoordinateOrder) {
        // The same math serves more than one projection ID; only the display order differs between
        // them.
        super(projectionID, makeProjPars(displayCoordinateOrder));
    }

    private static ProjectionParameters makeProjPars(CoordinateOrder displayCoordinateOrder) {
        ProjectionParameters pars = new ProjectionParameters();
        pars.lambda0 = 173;
        // False origin is 1 600 000 / 10 000 000 m; bounds are x 1 000 000–2 600 000 and y 4 700
        // 000–6 300 000.
        pars.X0 = 1_600_000;
        pars.Y0 = 10_000_000;
        pars.minX = 1_000_000;
        pars.maxX = 2_600_000;
        pars.minY = 4_700_000;
        pars.maxY = 6_300_000;
        pars.ellipsoidType = EllipsoidType.GRS80;
        pars.displayCoordinateOrder = displayCoordinateOrder;
        return pars;
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        // The order is appended to the long name, e.g. "NZTM2000 (N, E)" when the northing comes
        // first.
        String order = getDisplayCoordinateOrder() == CoordinateOrder.NORTHING_EASTING ? " (N, E)" : " (E, N)";
        return new ProjectionDescription("NZTM", "NZTM2000", "NZTM2000" + order, R.string.countryName_NZ);
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        ArrayList<String> samples = new ArrayList<>();
        // Wellington, Auckland and Christchurch.
        samples.add("-41.2865 174.7762 1748735.55 5427916.48");
        samples.add("-36.8485 174.7633 1757209.25 5920482.81");
        samples.add("-43.5321 172.6362 1570604.41 5180029.37");
        return samples;
    }
}
