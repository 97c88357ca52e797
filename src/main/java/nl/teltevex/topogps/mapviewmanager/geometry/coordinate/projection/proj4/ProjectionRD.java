/*
 * Dutch RD plane: an oblique stereographic parameter string handled by the proj4j base, with the
 * Amersfoort datum so the base's Helmert shift carries points to and from WGS84. It adds two atlas
 * square grids on top of the inherited grids. It also gives three reference points for checking
 * the whole conversion chain.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.proj4;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.AxisTitles;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.SquaresGridRDAtlas_1km;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.SquaresGridRDAtlas_5km;

/** Dutch RD (Amersfoort / RD New): oblique stereographic on Bessel 1841. */
public class ProjectionRD extends ProjectionProj4 {

    public ProjectionRD() {
        // Datum AMERSFOORT gives Bessel 1841 as the base ellipsoid, the same one +ellps=bessel
        // names; bounds are x −7 000–300 000 m and y 289 000–629 000 m.
        super(ProjectionID.RD, DatumID.AMERSFOORT,
                "+proj=sterea +lat_0=52.15616055555555 +lon_0=5.38763888888889 +k=0.9999079 +x_0=155000 +y_0=463000 +ellps=bessel +units=m",
                -7_000, 300_000, 289_000, 629_000);
    }

    @Override
    public AxisTitles getAxisTitles() {
        return new AxisTitles("X", "Y");
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("RD", "RD", "RD", R.string.countryName_NL);
    }

    /** Besides the metric grids, the 1 and 5 km squares of the Dutch topographic atlas. */
    @Override
    public Grid getGrid(GridType gridType) {
        // The two atlas types are handled here; every other type, including the standard one, goes
        // to the base class.
        switch (gridType) {
            case RD_ATLAS_1KM: return new SquaresGridRDAtlas_1km(getProjectionID());
            case RD_ATLAS_5KM: return new SquaresGridRDAtlas_5km(getProjectionID());
            default: return super.getGrid(gridType);
        }
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // Format is latitude, longitude, x, y; the first point sits exactly on +x_0/+y_0 =
        // 155000/463000.
        ArrayList<String> samples = new ArrayList<>();
        // Amersfoort (the origin), Martinitoren Groningen and Westertoren Amsterdam with their official
        // RD coordinates; the Helmert datum shift reproduces them to about 0.3 m.
        samples.add("52.15517440 5.38720621 155000 463000");
        samples.add("53.21938317 6.56820053 233883.131 582065.167");
        samples.add("52.37453253 4.88352559 120700.723 487525.501");
        return samples;
    }
}
