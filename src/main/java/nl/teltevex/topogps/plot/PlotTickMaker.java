/*
 * Chooses round-number tick positions and labels for the x or y axis of a PlotWindow. The first
 * step is the largest power of ten not above the axis span. Ticks go at every multiple of the step
 * inside the bounds, are mapped to pixels through PlotWindow.xy, and get as many decimals as the
 * step needs. The step is then halved once when there are at most two widely spaced ticks, or
 * doubled once when more than two ticks sit closer than minDistance.
 */
package nl.teltevex.topogps.plot;

import java.util.Locale;

import nl.teltevex.topogps.tools.DoubleTools;

public class PlotTickMaker {

    // Create an average of 2 ticks or more
    // Create a minimum distance of _minDistance_ between the ticks

    public static PlotTicks createHorizontalTicks(PlotWindow w, float minDistance)
    {
        Bounds xBounds = w.getBounds().getX();

        double stepSize = calculateStepSize(xBounds);
        // A null result means the axis span is not positive, so callers must handle null ticks.
        if (stepSize <= 0){
            return null;
        }
        PlotTicks plotTicks = createHorizontalTicksWithStepSize(w, stepSize);

        double averageTickDistance = plotTicks.getAverageTickDistance();
        // Example: x bounds 0..15 on 300 px give step 10 and ticks at 0 and 200 px, an average of
        // 200/2 = 100. With minDistance 40, 50 > 40, so step 5 is used. With zero or one tick the
        // average is Float.MAX_VALUE, so the step is always halved. The adjusted ticks are not
        // checked again.
        if (plotTicks.getTicks().size() <= 2 && averageTickDistance / 2 > minDistance){
            plotTicks = createHorizontalTicksWithStepSize(w, stepSize / 2);
        } else if (plotTicks.getTicks().size() > 2 && averageTickDistance < minDistance){
            plotTicks = createHorizontalTicksWithStepSize(w, stepSize * 2);
        }
        return plotTicks;
    }

    public static PlotTicks createVerticalTicks(PlotWindow w, float minDistance)
    {
        Bounds yBounds = w.getBounds().getY();

        double stepSize = calculateStepSize(yBounds);
        if (stepSize <= 0){
            return null;
        }
        PlotTicks plotTicks = createVerticalTicksWithStepSize(w, stepSize);

        double averageTickDistance = plotTicks.getAverageTickDistance();
        if (plotTicks.getTicks().size() <= 2 && averageTickDistance / 2 > minDistance){
            plotTicks = createVerticalTicksWithStepSize(w, stepSize / 2);
        } else if (plotTicks.getTicks().size() > 2 && averageTickDistance < minDistance){
            plotTicks = createVerticalTicksWithStepSize(w, stepSize * 2);
        }
        return plotTicks;
    }

    private static double calculateStepSize(Bounds plotAxisBounds){
        double span = (plotAxisBounds.max - plotAxisBounds.min);
        if (span <= 0){
            return -1;
        }
        // Find the largest power of 10 that does not exceed the boundary span
        double powerOfTen = Math.floor(Math.log10(span));
        // Example: span 1500 gives floor(3.18) = 3 and step 1000; span 0.04 gives floor(-1.4) = -2
        // and step 0.01.
        return Math.pow(10, powerOfTen);
    }


    public static PlotTicks createVerticalTicksWithStepSize(PlotWindow w, double stepSize)
    {
        PlotTicks result = new PlotTicks(stepSize);

        if (stepSize <= 0){
            return result;
        }

        PlotBounds bounds = w.getBounds();
        // Rounds min up and max down to multiples of the step so every tick lies inside the
        // bounds. Example: bounds 3..27 with step 10 give ticks 10 and 20.
        double y = stepSize * (Math.ceil(bounds.getY().min / stepSize));
        double maxY = stepSize * (Math.floor(bounds.getY().max / stepSize));

        while (y <= maxY) {
            // x is pinned to the left bound because only the pixel y of the mapped point is used.
            PlotPoint tickPoint = new PlotPoint(bounds.getX().min, y  );
            float pixelY = w.xy(tickPoint).y;
            String label = format(y, stepSize);
            PlotTick tick = new PlotTick(pixelY, label);
            result.getTicks().add(tick);
            y += stepSize;
        }

        return result;
    }

    public static PlotTicks createHorizontalTicksWithStepSize(PlotWindow w, double stepSize)
    {
        PlotTicks result = new PlotTicks(stepSize);

        if (stepSize <= 0){
            return result;
        }

        PlotBounds bounds = w.getBounds();
        double x = stepSize * (Math.ceil(bounds.getX().min / stepSize));
        double maxX = stepSize * (Math.floor(bounds.getX().max / stepSize));

        while (x <= maxX) {
            // y is pinned to the bottom bound because only the pixel x is used.
            PlotPoint tickPoint = new PlotPoint(x, bounds.getY().min);
            float pixelX = w.xy(tickPoint).x;
            String label = format(x, stepSize);
            PlotTick tick = new PlotTick(pixelX, label);
            result.getTicks().add(tick);
            x += stepSize;
        }

        return result;
    }

    /**
     * Takes decimals from the value's own magnitude. Example: 0.25 gets one place and 0.05 gets
     * two, so finer digits are rounded away.
     */
    public static String format(double v){
        return DoubleTools.roundToString(v, roundPlaces(v), Locale.getDefault());
}

    // Tick labels take their decimals from the step, so that half steps such as 1.5 keep theirs.
    private static String format(double v, double stepSize){
        return DoubleTools.roundToString(v, roundPlaces(stepSize), Locale.getDefault());
    }

    /**
     * Returns minus the floor of log10 of the magnitude, but never below zero. Example: 0.5 gives
     * 1, 0.01 gives 2, and anything of 1 or more gives 0. Magnitudes at or below 0.001, zero
     * included, give 0 and never reach log10.
     */
    private static int roundPlaces(double v){
        if (Math.abs(v) > 0.001) {
            return Math.abs(Math.min((int) Math.floor(Math.log10(Math.abs(v))), 0));
        } else{
            return 0;
        }
    }
}
