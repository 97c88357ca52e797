/*
 * Checks how a plot window on a 100 by 200 canvas maps plot values to canvas pixels and back, and
 * that it refuses a zero-height range. Also checks where vertical and horizontal ticks fall and
 * how they are labelled.
 */
package nl.teltevex.topogps.plot;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FList;

import org.junit.Test;

public class PlotTickMakerTest {

    private static PlotWindow window(double minX, double maxX, double minY, double maxY) {
        return new PlotWindow(new PlotBounds(new Bounds(minX, maxX), new Bounds(minY, maxY)), new CanvasSize(100, 200));
    }

    private static String labels(PlotTicks ticks) {
        FList<String> l = new FList<>();
        for (PlotTick t : ticks.getTicks()) l.add(t.label);
        // The labels are joined with single spaces, so a whole row of ticks compares as one
        // string.
        return String.join(" ", l);
    }

    @Test
    public void windowMapsBothWays() {
        PlotWindow w = window(0, 10, 0, 200);
        PointF p = w.xy(new PlotPoint(5, 50));
        // x 0..10 spans 100 px, so 5 lands at 50. y 0..200 spans 200 px with pixel y growing
        // downwards, so 50 lands at 200 - 50 = 150.
        assertEquals(50, p.x, 1e-4);
        assertEquals(150, p.y, 1e-4);
        PlotPoint back = w.plotPoint(new DBPoint(p.x, p.y));
        assertEquals(5, back.getX().value, 1e-6);
        assertEquals(50, back.getY().value, 1e-6);
    }

    @Test(expected = IllegalArgumentException.class)
    public void windowRefusesEmptyBounds() {
        // A y range from 100 to 100 has zero span.
        window(0, 10, 100, 100);
    }

    @Test
    public void ticksSitOnMultiplesOfTheStep() {
        // The US locale makes tick labels use '.' as the decimal point.
        Locale.setDefault(Locale.US);
        PlotTicks y = PlotTickMaker.createVerticalTicksWithStepSize(window(0, 1, 23, 87), 10);
        assertEquals("30 40 50 60 70 80", labels(y));
        // pixel y grows downwards: 30 lies lower than 80
        assertEquals(200 * (87 - 30) / 64.0, y.getTicks().getFirst().coordinateAlongAxis, 1e-3);
    }

    @Test
    public void halvedStepKeepsItsDecimals() {
        Locale.setDefault(Locale.US);
        // span 1.9 gives step 1 and two ticks, which is halved to 0.5
        PlotTicks x = PlotTickMaker.createHorizontalTicks(window(0, 1.9, 0, 1), 10);
        assertEquals("0.0 0.5 1.0 1.5", labels(x));
        assertEquals(0.5, x.getStepSize(), 1e-9);
    }
}
