/*
 * One class serves both Swiss planes. The public constructor turns the projection ID into an
 * offset of 2 000 000 for LV95 or 0 for LV03. That single number shifts the false origin in the
 * parameter string and the bounds, and through the lv95 flag it picks the titles, description and
 * samples. The projection math itself comes from the proj4j base.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.proj4;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.AxisTitles;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;

/**
 * Swiss oblique Mercator on Bessel 1841 with the CH1903 datum: LV95 (false origin 2600000/1200000)
 * or LV03 (600000/200000, where y is the easting and x the northing).
 */
public class ProjectionSwiss extends ProjectionProj4 {

    private final boolean lv95;

    public ProjectionSwiss(ProjectionID projectionID) {
        // Only SWITZERLAND_LV95 gets the offset; every other ID is treated as LV03.
        this(projectionID, projectionID == ProjectionID.SWITZERLAND_LV95 ? 2_000_000 : 0);
    }

    private ProjectionSwiss(ProjectionID projectionID, double offset) {
        // The northing moves by half the offset: LV95 gives x_0 = 2600000.0, y_0 = 1200000.0 and
        // bounds x 2 480 000–2 850 000, y 1 070 000–1 300 000; the sums are doubles, so the string
        // holds them with a trailing .0.
        super(projectionID, DatumID.CH1903,
                "+proj=somerc +lat_0=46.95240555555556 +lon_0=7.439583333333333 +k_0=1 +x_0=" + (600_000 + offset)
                        + " +y_0=" + (200_000 + offset / 2) + " +ellps=bessel +units=m",
                offset + 480_000, offset + 850_000, offset / 2 + 70_000, offset / 2 + 300_000);
        lv95 = offset > 0;
    }

    @Override
    public AxisTitles getAxisTitles() {
        // LV03 names the easting Y and the northing X.
        return lv95 ? new AxisTitles("E", "N") : new AxisTitles("Y", "X");
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return lv95 ? new ProjectionDescription("LV95", "LV95", "CH1903+ / LV95", R.string.countryName_CH)
                : new ProjectionDescription("LV03", "LV03", "CH1903 / LV03", R.string.countryName_CH);
    }

    @Override
    public ArrayList<String> getWGSRDSampleStrings() {
        ArrayList<String> samples = new ArrayList<>();
        // The old observatory of Bern (the origin), swisstopo's worked example at 46°02'38.87" 8°43'49.79"
        // and Zürich, in LV03; LV95 adds 2000 km to the easting and 1000 km to the northing.
        double[][] lv03 = {{46.9510827861, 7.4386329, 600_000, 200_000}, {46.04413056, 8.73049722, 700_000, 100_000},
                {47.3769, 8.5417, 683303.89, 247925.63}};
        // Here offset is half the constructor's: the easting gains 2·offset and the northing
        // offset, so Bern's 600000/200000 becomes 2600000.0 1200000.0 in LV95.
        double offset = lv95 ? 1_000_000 : 0;
        // Double concatenation prints the LV03 values as 600000.0 and 200000.0 too.
        for (double[] p : lv03) samples.add(p[0] + " " + p[1] + " " + (p[2] + 2 * offset) + " " + (p[3] + offset));
        return samples;
    }
}
