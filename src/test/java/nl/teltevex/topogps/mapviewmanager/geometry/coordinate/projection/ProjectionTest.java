/*
 * Checks the coordinate projections end to end. Every ProjectionID is resolved through
 * ProjectionSelector and must map its own sample points to the projected values and back again.
 * The EPSG lookup is checked, the bare transverse Mercator of ProjectionOSNG is compared with a
 * published example, and the merged GK3 projection must pick its zone from the input. The tests
 * share no state and can run in any order.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionOSNG;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;

public class ProjectionTest {

    /**
     * Every ID gets its projection, which reproduces its reference points both ways. 0.5 m allows
     * for the 7-parameter datum shifts against official values (RD's Amersfoort is 0.3 m off).
     */
    @Test
    public void everyProjectionReproducesItsSamples() {
        // Looping over values() means an ID added without a projection, or without working
        // samples, fails here.
        for (ProjectionID id : ProjectionID.values()) {
            ProjectionBase projection = ProjectionSelector.getProjection(id);
            assertEquals(id, projection.getProjectionID());
            // Both sides are booleans, so every projection except WEBMERCATOR must offer a
            // standard grid, and WEBMERCATOR must not.
            assertEquals(id != ProjectionID.WEBMERCATOR, projection.getGrid(GridType.STANDARD) != null);
            for (String sample : projection.getWGSRDSampleStrings()) {
                // Each sample holds four space-separated numbers: the two WGS84 values first, then
                // the two projected values, in DBPoint argument order.
                String[] v = sample.split(" ");
                DBPoint wgs = new DBPoint(Double.parseDouble(v[0]), Double.parseDouble(v[1]));
                DBPoint rd = new DBPoint(Double.parseDouble(v[2]), Double.parseDouble(v[3]));
                DBPoint projected = projection.fromWGS84(wgs);
                // The reverse direction starts from the listed projected point rather than from
                // the forward result, so a forward error cannot hide a reverse error.
                DBPoint back = projection.toWGS84(rd);
                assertEquals(id + " " + sample, rd.x, projected.x, 0.5);
                assertEquals(id + " " + sample, rd.y, projected.y, 0.5);
                // The reverse tolerance is 5e-6 degrees, which is well under a metre, so it is
                // about as strict as the 0.5 allowed on the projected side.
                assertEquals(id + " " + sample, wgs.x, back.x, 5e-6);
                assertEquals(id + " " + sample, wgs.y, back.y, 5e-6);
                assertTrue(id + " " + sample, projection.isValidWGS84(wgs) && projection.isValidRD(rd));
            }
        }
        // 4326 must give back the WGS84 constant itself, and an unknown code such as 0 must give
        // null rather than a default.
        assertSame(ProjectionID.WGS84, ProjectionID.withEPSGCode(4326));
        assertEquals(null, ProjectionID.withEPSGCode(0));
    }

    /** The transverse Mercator alone (no datum shift) against the Ordnance Survey's worked example. */
    @Test
    public void transverseMercatorMatchesOrdnanceSurveyExample() {
        // The trailing dot in 60. forces floating-point division; plain 39 / 60 would be integer
        // 0. The latitude comes to 52 + 0.65 + 0.0075703 ≈ 52.657570.
        DBPoint osgb36 = new DBPoint(52 + 39 / 60. + 27.2531 / 3600, 1 + 43 / 60. + 4.5177 / 3600);
        DBPoint rd = new ProjectionOSNG().rd(osgb36);
        // The tolerance is 1 mm, so this pins the series expansion itself.
        assertEquals(651409.903, rd.x, 0.001);
        assertEquals(313177.270, rd.y, 0.001);
    }

    @Test
    public void gk3MergedChoosesZoneByLongitudeAndEasting() {
        ProjectionBase merged = ProjectionSelector.getProjection(ProjectionID.GK3_DHDN_MERGED_INPUT);
        // Dividing the easting by 1e6 and truncating gives its leading zone digit. 7.49°E gives 2
        // and 7.51°E gives 3, so the zone change lies between them; 14°E gives 5.
        assertEquals(2, (int) (merged.fromWGS84(new DBPoint(50, 7.49)).x / 1e6));
        assertEquals(3, (int) (merged.fromWGS84(new DBPoint(50, 7.51)).x / 1e6));
        assertEquals(5, (int) (merged.fromWGS84(new DBPoint(50, 14)).x / 1e6));
        // Zone 5's eastings lie in zone 5's own box, and the merged area starts at 47°N.
        DBPoint zone5 = new DBPoint(5406764.53, 5821476.54);
        assertTrue(ProjectionSelector.getProjection(ProjectionID.GK3_ZONE_5_DHDN_EASTING_NORTHING).isValidRD(zone5));
        // The easting already carries the zone-5 prefix, and the merged projection must turn it
        // back into longitude 13.62448 within 1e-6 degrees.
        assertEquals(13.62448, merged.toWGS84(zone5).y, 1e-6);
        // Longitude 10 lies inside the merged area, so only the latitude of 30 can make this point
        // invalid.
        assertFalse(merged.isValidWGS84(new DBPoint(30, 10)));
    }
}
