/*
 * Checks Boundary polygons built from a whitespace-separated string of alternating x and y values.
 * It tests point containment, including rays that pass through vertices. It tests rectangle
 * overlap: a corner inside, a band crossing, the boundary inside the rect, and a slanted strip. It
 * also tests the enclosing rectangle.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;

public class BoundaryTest {
    /**
     * The pairs (0,0) (10,0) (10,10) (0,10) form a 10 × 10 square.
     */
    private final Boundary square = Boundary.createFromPointsString("0 0 10 0 10 10 0 10");

    @Test
    public void containsPoint() {
        assertTrue(square.containsPoint(new DBPoint(5, 5)));
        assertFalse(square.containsPoint(new DBPoint(15, 5)));
        assertFalse(square.containsPoint(new DBPoint(-1, 5)));
        // A token that is not a number gives a boundary that contains even its own first vertex's
        // point.
        assertFalse(Boundary.createFromPointsString("0 0 x 1").containsPoint(new DBPoint(0, 0)));
        // Leading and trailing whitespace and newlines do not change the parse.
        assertTrue(Boundary.createFromPointsString("\n  0 0 10 0 10 10 0 10\n").containsPoint(new DBPoint(5, 5)));
    }

    @Test
    public void rayThroughAVertexCountsOnlyRightOfThePoint() {
        // The triangle's vertex (−2, 2) lies on the horizontal line through (0, 2) but to its
        // left, so it must not count as a crossing.
        Boundary triangleOnTheLeft = Boundary.createFromPointsString("-5 0 -2 2 -5 4");
        assertFalse(triangleOnTheLeft.containsPoint(new DBPoint(0, 2)));
        // From (5, 2) only the vertex (8, 2) lies to the right, which is inside. From (0, 2) both
        // (2, 2) and (8, 2) do, an even count, which is outside.
        Boundary diamond = Boundary.createFromPointsString("5 0 8 2 5 4 2 2");
        assertTrue(diamond.containsPoint(new DBPoint(5, 2)));
        assertFalse(diamond.containsPoint(new DBPoint(0, 2)));
    }

    @Test
    public void containsRect() {
        assertTrue(square.containsRect(new DBRect(8, 8, 12, 12)));      // a corner inside
        assertTrue(square.containsRect(new DBRect(-5, 4, 15, 6)));      // crossing band, no corner inside
        assertTrue(square.containsRect(new DBRect(-5, -5, 20, 20)));    // boundary inside the rect
        assertFalse(square.containsRect(new DBRect(20, 20, 30, 30)));
        // A slanted band through the rect: no corner or vertex inside, its edges end far outside.
        Boundary band = Boundary.createFromPointsString("-10 -9.75 20 20.25 20 20.75 -10 -9.25");
        // The strip runs between y = x + 0.25 and y = x + 0.75. It crosses the 10 × 10 rect, but
        // at x = 2 it is already at y 2.25–2.75, above the rect that spans y 0–1.
        assertTrue(band.containsRect(new DBRect(0, 0, 10, 10)));
        assertFalse(band.containsRect(new DBRect(2, 0, 10, 1)));
    }

    @Test
    public void enclosingRect() {
        // Left and right are the smallest and largest x, and top and bottom are the smallest and
        // largest y. Here that gives 100, 120, −10 and 20.
        DBRect rect = Boundary.createFromPointsString("100 -10 120 -10 115 20 105 20").enclosingRect();
        assertEquals(100, rect.left, 0);
        assertEquals(120, rect.right, 0);
        assertEquals(-10, rect.top, 0);
        assertEquals(20, rect.bottom, 0);
        // Negative coordinates and a boundary of only two points still give the minimum x.
        assertEquals(-100, Boundary.createFromPointsString("-100 50 -95 45").enclosingRect().left, 0);
    }
}
