/*
 * Defines the Belgian Lambert 2008 plane by handing a Lambert conformal conic parameter string and
 * its bounds to the proj4j-backed base, which does all the conversion. The datum is WGS84, so no
 * Helmert shift is applied.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.proj4;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.AxisTitles;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;

/** Belgian Lambert 2008 (ETRS89, taken as WGS84): Lambert conformal conic on GRS80. */
public class ProjectionLambert2008 extends ProjectionProj4 {

    public ProjectionLambert2008() {
        // Bounds are x 450 000–850 000 m and y 450 000–800 000 m.
        super(ProjectionID.LAMBERT2008, DatumID.WGS84,
                "+proj=lcc +lat_1=49.83333333333334 +lat_2=51.16666666666666 +lat_0=50.797815 +lon_0=4.359215833333333 +x_0=649328 +y_0=665262 +ellps=GRS80 +units=m",
                450_000, 850_000, 450_000, 800_000);
    }

    @Override
    public AxisTitles getAxisTitles() {
        return new AxisTitles("X", "Y");
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        // Short name, name, long name and the country-name string resource.
        return new ProjectionDescription("L08", "Lambert 2008", "Lambert 2008", R.string.countryName_BE);
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        // Each string is latitude, longitude, x, y; the first line repeats +lat_0/+lon_0 and
        // +x_0/+y_0 of the parameter string exactly.
        ArrayList<String> samples = new ArrayList<>();
        // The projection origin, Antwerp and Brussels.
        samples.add("50.797815 4.359215833333333 649328 665262");
        samples.add("51.2194 4.4025 652352.13 712162.33");
        samples.add("50.8466 4.3528 648876.16 670688.82");
        return samples;
    }
}
