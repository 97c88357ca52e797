/*
 * Calls each grid class through the Grid interface alone. gridWidth must give the expected cell
 * size, or null, for two zoom/scale pairs. labelPosition and the x, y and centre labels must give
 * the expected text for sample cells. Metric grids use the RD projection and degree grids use
 * WGS84. The expected strings show how each grid rounds or truncates coordinates and wraps or
 * drops values at zone edges.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridLabelPosition;

/** Spacing at two zoom levels and the labels of every grid, through the Grid interface. */
public class GridsTest {
    /**
     * The projection is only passed to the metric grids' constructors; the degree grids use WGS84
     * instead.
     */
    private static final ProjectionID ID = ProjectionID.RD;

    private static DBPoint p(double x, double y) {
        return new DBPoint(x, y);
    }

    /** zoom/scale pairs with the expected spacing (null: grid hidden). */
    private static void assertSpacing(Grid grid, int zoom1, double scale1, Double width1, int zoom2, double scale2, Double width2) {
        // The two cases are packed as Object rows and unboxed by cast. A null expected width means
        // the grid must be hidden at that zoom and scale.
        for (Object[] c : new Object[][]{{zoom1, scale1, width1}, {zoom2, scale2, width2}}) {
            DBPoint w = grid.gridWidth((Integer) c[0], (Double) c[1]);
            if (c[2] == null) {
                assertNull(w);
            } else {
                // x and y must both equal the expected width, so every cell is square.
                assertEquals((Double) c[2], w.x, 1e-12);
                assertEquals((Double) c[2], w.y, 1e-12);
            }
        }
    }

    private static void assertLabels(Grid grid, GridLabelPosition position, DBPoint cell, DBPoint wgs, DBPoint size, String x, String y, String center) {
        // labelPosition is only checked for argument 1.
        assertEquals(position, grid.labelPosition(1));
        assertEquals(x, grid.xLabel(cell, wgs, size));
        assertEquals(y, grid.yLabel(cell, wgs, size));
        assertEquals(center, grid.centerLabel(cell, wgs, size));
    }

    @Test
    public void metricLineGrids() {
        DBPoint km = p(1000, 1000);
        Grid standard = new StandardGrid(ID);
        assertSpacing(standard, 2, 1.25, 1000.0, 12, 1.0, 100_000.0);
        // Line labels round to the nearest kilometre: 155 600 m gives 156, and 463 400 m gives
        // 463.
        assertLabels(standard, GridLabelPosition.LINE, p(155_600, 463_400), null, km, "156", "463", null);
        Grid gk3 = new GK3Grid(ID);
        assertSpacing(gk3, 5, 1.0, 10_000.0, 0, 0.3, 1000.0);
        // GK3 labels keep the zone digit in the easting: 3 432 600 m gives 3433 km.
        assertLabels(gk3, GridLabelPosition.LINE, p(3_432_600, 5_400_000), null, km, "3433", "5400", null);
        Grid utm = new UTMGrid(ID);
        // The UTM grid is hidden at zoom 12, where the standard grid still shows 100 km.
        assertSpacing(utm, 5, 1.0, 10_000.0, 12, 1.0, null);
        // The leading 31 is dropped from the easting, leaving 640. The negative northing is shown
        // with 10 000 km added: -1000 + 10 000 = 9000.
        assertLabels(utm, GridLabelPosition.LINE, p(31_640_000, -1_000_000), null, km, "640", "9000", null);
    }

    @Test
    public void gridReferenceCentreLabels() {
        Grid osng = new OSNGGrid(ID);
        assertSpacing(osng, 2, 1.25, 1000.0, 7, 1.0, 100_000.0);
        // Line labels round within the 100 km square: 412.345 km gives 12, and 234.567 km gives
        // 35. The centre label truncates instead, giving 12 and 34 after the letters.
        assertLabels(osng, GridLabelPosition.CENTER, p(412_345, 234_567), null, p(1000, 1000), "12", "35", "SP\n1234");
        // 10 km cells keep one digit each: 1 and 3.
        assertEquals("SP\n13", osng.centerLabel(p(412_345, 234_567), null, p(10_000, 10_000)));
        // 100 km cells keep only the letters.
        assertEquals("SP", osng.centerLabel(p(412_345, 234_567), null, p(100_000, 100_000)));

        Grid mgrs = new MGRSGrid(ID);
        assertSpacing(mgrs, 5, 1.0, 10_000.0, 12, 1.0, null);
        // MGRS also takes the WGS point, latitude first, and offers only a centre label. 571 666 m
        // gives 71 and 5 539 110 m gives 39, both truncated, after zone, band and square.
        assertLabels(mgrs, GridLabelPosition.CENTER, p(32_571_666, 5_539_110), p(50, 10), p(1000, 1000), null, null, "32U  NA\n7139");
        assertEquals("32U  NA\n73", mgrs.centerLabel(p(32_571_666, 5_539_110), p(50, 10), p(10_000, 10_000)));
        // 200 km cells get no label at all.
        assertNull(mgrs.centerLabel(p(32_571_666, 5_539_110), p(50, 10), p(200_000, 200_000)));
        // band X reaches from 72 to 84°N
        assertEquals("33X  WK\n0337", mgrs.centerLabel(p(33_503_685, 8_937_401), p(80.5, 15.2), p(1000, 1000)));
        // At 84.2°N the point lies beyond the last band, so the result is null.
        assertNull(mgrs.centerLabel(p(33_503_685, 9_400_000), p(84.2, 15.2), p(1000, 1000)));
    }

    @Test
    public void degreeGrids() {
        Grid decimal = new DecimalDegreesGrid(ProjectionID.WGS84);
        // The step is 0.01° at zoom 0 and scale 5, and 1° at zoom 10 and scale 1.5.
        assertSpacing(decimal, 0, 5.0, 0.01, 10, 1.5, 1.0);
        // Both labels are printed with two decimals, so 52.5 shows as 52.50.
        assertLabels(decimal, GridLabelPosition.LINE, p(4.25, 52.5), null, p(0.01, 0.01), "4.25", "52.50", null);
        // Longitudes past 180 have 360 subtracted: 184 gives -176.
        assertEquals("-176", decimal.xLabel(p(184, 52), null, p(1, 1)));   // east of 180°
        assertEquals("-44", decimal.yLabel(p(184, -44), null, p(1, 1)));

        Grid dm = new DegreeMinutesGrid(ProjectionID.WGS84);
        // 1 / 60 is one minute; at zoom 3 and scale 5000 the step grows to 60 degrees.
        assertSpacing(dm, 0, 5.0, 1 / 60.0, 3, 5000.0, 60.0);
        // Fractions become minutes, keeping the sign: -3.5 gives -3°30', and 52.25 gives 52°15'.
        assertLabels(dm, GridLabelPosition.LINE, p(-3.5, 52.25), null, p(1 / 6.0, 1 / 6.0), "-3°30'", "52°15'", null);
        // A whole degree is shown without a minutes part.
        assertEquals("52°", dm.yLabel(p(4, 52), null, p(1, 1)));
    }

    @Test
    public void squareGrids() {
        DBPoint cell = p(123_456, 452_500);
        Grid m100 = new SquaresGrid_100m(ID);
        assertSpacing(m100, 2, 0.5, 100.0, 3, 0.5, null);
        // Square grids truncate: 123 456 m gives 123.4 km, not 123.5, and two spaces separate the
        // two values.
        assertLabels(m100, GridLabelPosition.CENTER, cell, null, null, null, null, "123.4  452.5");
        Grid km1 = new SquaresGrid_1km(ID);
        assertSpacing(km1, 1, 5.0, 1000.0, 2, 3.0, null);
        // 123 999 m still gives 123.
        assertLabels(km1, GridLabelPosition.CENTER, p(123_999, 452_500), null, null, null, null, "123  452");
        Grid km5 = new SquaresGrid_5km(ID);
        assertSpacing(km5, 2, 12.0, 5000.0, 3, 12.0, null);
        // Values drop to a multiple of 5 km: 127 500 gives 125, and 452 500 gives 450.
        assertLabels(km5, GridLabelPosition.CENTER, p(127_500, 452_500), null, null, null, null, "125  450");
        Grid km10 = new SquaresGrid_10km(ID);
        assertSpacing(km10, 2, 25.0, 10_000.0, 2, 30.0, null);
        // Only the tens of kilometres are kept: 123 456 gives 12, and 452 500 gives 45.
        assertLabels(km10, GridLabelPosition.CENTER, cell, null, null, null, null, "12  45");
    }

    @Test
    public void rdAtlasGrids() {
        Grid atlas1 = new SquaresGridRDAtlas_1km(ID);
        assertSpacing(atlas1, 0, 10.0, 1000.0, 1, 10.0, null);
        assertLabels(atlas1, GridLabelPosition.CENTER, p(155_500, 459_500), null, null, null, null, "32 - 44 - 11");
        // A cell at the origin gets no atlas label.
        assertNull(atlas1.centerLabel(p(0, 0), null, null));
        Grid atlas5 = new SquaresGridRDAtlas_5km(ID);
        assertSpacing(atlas5, 0, 50.0, 5000.0, 0, 51.0, null);
        // The 5 km label has two parts where the 1 km label has three.
        assertLabels(atlas5, GridLabelPosition.CENTER, p(157_500, 457_500), null, null, null, null, "32 - 44");
    }
}
