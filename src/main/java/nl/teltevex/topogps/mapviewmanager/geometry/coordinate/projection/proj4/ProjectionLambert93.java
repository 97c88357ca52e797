/*
 * Defines the French Lambert 93 plane as a Lambert conformal conic parameter string plus bounds
 * for the proj4j-backed base. The datum is WGS84, so no datum shift happens.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.proj4;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.AxisTitles;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;

/** French Lambert 93 (RGF93, taken as WGS84): Lambert conformal conic on GRS80. */
public class ProjectionLambert93 extends ProjectionProj4 {

    public ProjectionLambert93() {
        // Bounds are x 0–1 300 000 m and y 6 000 000–7 200 000 m, which hold the false origin 700
        // 000 / 6 600 000.
        super(ProjectionID.LAMBERT93, DatumID.WGS84,
                "+proj=lcc +lat_1=49 +lat_2=44 +lat_0=46.5 +lon_0=3 +x_0=700000 +y_0=6600000 +ellps=GRS80 +units=m",
                0, 1_300_000, 6_000_000, 7_200_000);
    }

    @Override
    public AxisTitles getAxisTitles() {
        return new AxisTitles("X", "Y");
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("L93", "Lambert 93", "Lambert 93", R.string.countryName_FR);
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // Each string is latitude, longitude, x, y; the first repeats +lat_0, +lon_0, +x_0 and
        // +y_0 of the parameter string.
        ArrayList<String> samples = new ArrayList<>();
        // The projection origin, the Eiffel Tower and Marseille.
        samples.add("46.5 3 700000 6600000");
        samples.add("48.8583701 2.2944813 648235.90 6862268.37");
        samples.add("43.2951 5.3810 893303.90 6246907.05");
        return samples;
    }
}
