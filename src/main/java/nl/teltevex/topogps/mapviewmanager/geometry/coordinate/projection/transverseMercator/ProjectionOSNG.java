/*
 * British National Grid. A ProjectionParameters object for Airy 1830 with the OSGB36 datum goes to
 * the transverse Mercator base, which does the conversion. On top of that, text is written in grid
 * letters through OSNGPoint, and the standard grid is the lettered OSNG grid. Other grid types
 * fall back to the base class.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.OSNGPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.OSNGGrid;

/** British National Grid: transverse Mercator on Airy 1830 with the OSGB36 datum. */
public class ProjectionOSNG extends ProjectionTransverseMercator {

    public ProjectionOSNG() {
        super(ProjectionID.OSNG, makeProjPars());
    }

    private static ProjectionParameters makeProjPars() {
        ProjectionParameters pars = new ProjectionParameters();
        pars.lambda0 = -2;
        pars.phi0 = 49;
        // Scale factor on the central meridian, and a false origin 400 000 m east and −100 000 m
        // north of the origin point.
        pars.k0 = 0.9996012717;
        pars.X0 = 400_000;
        pars.Y0 = -100_000;
        // Bounds are x 0–700 000 m and y 0–1 300 000 m.
        pars.minX = 0;
        pars.maxX = 700_000;
        pars.minY = 0;
        pars.maxY = 1_300_000;
        pars.ellipsoidType = EllipsoidType.AIRY_1830;
        pars.datumID = DatumID.OSGB36;
        return pars;
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("OSNG", "OSNG", "British National Grid", R.string.countryName_GB);
    }

    /** In grid letters, as OSNGPoint writes it, for example "TQ 30015 80418". */
    @Override
    public String formatWGS(DBPoint point) {
        // Invalid points give null; fromWGS84 yields the plane coordinates, and setRD returning
        // false also gives null.
        if (!isValidWGS84(point)) return null;
        OSNGPoint osng = new OSNGPoint();
        return osng.setRD(fromWGS84(point)) ? osng.toString() : null;
    }

    @Override
    public Grid getGrid(GridType gridType) {
        // Standard gives the lettered grid; every other type is left to the base class.
        return gridType == GridType.STANDARD ? new OSNGGrid(getProjectionID()) : super.getGrid(gridType);
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // Latitude, longitude, easting, northing; Trafalgar Square's 530015.95 180418.71 keeps
        // 30015 80418 after dropping the leading 5 and 1, the digits of the example in formatWGS's
        // comment.
        ArrayList<String> samples = new ArrayList<>();
        // Trafalgar Square, Edinburgh Castle and Ben Nevis.
        samples.add("51.507750 -0.127970 530015.95 180418.71");
        samples.add("55.948600 -3.199900 325163.84 673490.65");
        samples.add("56.796900 -5.003600 216671.85 771287.33");
        return samples;
    }
}
