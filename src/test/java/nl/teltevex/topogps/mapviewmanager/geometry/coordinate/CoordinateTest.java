/*
 * Checks how Coordinate turns map pixels into WGS points and rectangles and back, using projection
 * parameters set through MapLayerProjectionParameters. It also checks the true-north angle and
 * whether the UTM and MGRS grids draw labels near band X. Each test builds its own Coordinate, so
 * no state is shared between them.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTM_WGS_Convertor;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSRect;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.MGRSGrid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.UTMGrid;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;

public class CoordinateTest {

    /**
     * In the tests below, x0 and y0 are the projected position of pixel (0, 0), and pixelInMeter
     * is the size of one pixel in projection units. Columns grow with x and rows grow as y falls.
     * With WGS84 these units are degrees: x0 is a longitude and y0 a latitude.
     */
    private static Coordinate coordinate(ProjectionID id, double x0, double y0, double pixelInMeter) {
        Coordinate coordinate = new Coordinate();
        coordinate.setProjectionParameters(new MapLayerProjectionParameters(id, x0, y0, pixelInMeter));
        return coordinate;
    }

    @Test
    public void mapPixelsToWGSAndBack() {
        // Pixel (0, 0) sits at easting 500 000 and northing 5 600 000, with 2 m per pixel.
        Coordinate c = coordinate(ProjectionID.UTM_GERMANY, 500_000, 5_600_000, 2);
        DBPoint wgs = new DBPoint(50, 10);
        UTMPoint utm = UTM_WGS_Convertor.getInstance().utm(wgs);
        DBPoint xy = c.xyFromWGS(wgs);
        // Example: an easting of 571 666 gives x ≈ (571 666 − 500 000) / 2 = 35 833.
        assertEquals((utm.easting - 500_000) / 2, xy.x, 0.01);
        assertEquals((5_600_000 - utm.northing) / 2, xy.y, 0.01);   // rows grow southward
        // Converting back must return 50°N 10°E within 1e-8 degrees.
        assertEquals(50, c.wgsFromXY(xy).x, 1e-8);
        assertEquals(10, c.wgsFromXY(xy).y, 1e-8);
        // east of the central meridian true north leans left of the grid's north
        assertEquals(-Math.toDegrees(Math.atan(Math.tan(Math.toRadians(1)) * Math.sin(Math.toRadians(50)))),
                c.trueNorthAngleInDegreesWithWGS(wgs), 1e-3);
    }

    @Test
    public void rectsBetweenPixelsAndWGS() {
        // Worked through: pixel x 2000 × 0.001 = 2°, so 4 + 2 = 6°E, and pixel y 1000 × 0.001 =
        // 1°, so 53 − 1 = 52°N.
        Coordinate c = coordinate(ProjectionID.WGS84, 4, 53, 0.001);
        WGSRect wgs = c.xyRect2wgsRect(new DBRect(0, 0, 2000, 1000));
        assertEquals(new DBPoint(53, 4), wgs.getTopLeft());
        assertEquals(new DBPoint(52, 6), wgs.getBottomRight());
        // The bounds carry the same south and east edges as the rect above.
        WGSBounds bounds = c.wgsBoundsWithXYRect(new DBRect(0, 0, 2000, 1000));
        assertEquals(52, bounds.south_lat, 1e-9);
        assertEquals(6, bounds.east_lon, 1e-9);
        // The reverse conversion maps the WGS rect back onto the original 2000 × 1000 pixel rect.
        DBRect xy = c.wgsRect2xyRect(wgs);
        assertEquals(2000, xy.right, 1e-6);
        assertEquals(1000, xy.bottom, 1e-6);
    }

    @Test
    public void utmLabelsStayOnAcrossBandX() {
        // pixel (0,0) is zone 33 at about 81°N; 10 m pixels
        Coordinate c = coordinate(ProjectionID.UTM_WORLD, 33_450_000, 9_000_000, 10);
        for (Grid grid : new Grid[]{new UTMGrid(ProjectionID.UTM_WORLD), new MGRSGrid(ProjectionID.UTM_WORLD)}) {
            // At 10 m per pixel, 20 000 rows span 200 km and 110 000 rows span 1100 km. Both grids
            // must accept the short rect and reject the tall one.
            assertTrue(grid.shouldDrawLabel(new DBRect(0, 0, 10_000, 20_000), c));    // 79..81°N
            assertFalse(grid.shouldDrawLabel(new DBRect(0, 0, 10_000, 110_000), c));  // down to 71°N
        }
    }
}
