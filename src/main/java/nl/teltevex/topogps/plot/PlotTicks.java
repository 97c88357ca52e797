/*
 * Holds the ticks made for one axis with the step used to make them, and measures their spacing so
 * PlotTickMaker can pick a step.
 */
package nl.teltevex.topogps.plot;

import nl.teltevex.topogps.tools.functional.FList;

public class PlotTicks {
    private final FList<PlotTick> ticks = new FList<>();
    private final double stepSize;
    public PlotTicks(double stepSize){
        this.stepSize = stepSize;
    }

    public double getStepSize(){
        return stepSize;
    }

    public FList<PlotTick> getTicks() {
        return ticks;
    }

    public float getAverageTickDistance(){
        if (ticks.size() <= 1){
            return Float.MAX_VALUE;
        }
        PlotTick firstTick = ticks.getFirst();
        PlotTick lastTick = ticks.getLast();
        if (firstTick == null){
            return Float.MAX_VALUE;
        }
        if (lastTick == null){
            return Float.MAX_VALUE;
        }
        float distanceBetweenFirstAndLast = Math.abs(lastTick.coordinateAlongAxis - firstTick.coordinateAlongAxis);
        // Divides the first-to-last span by the tick count, not the gap count. Example: ticks at
        // 0, 50 and 100 px give about 33, not 50. Fewer than two ticks, or a null end tick, give
        // Float.MAX_VALUE.
        return distanceBetweenFirstAndLast / ticks.size();
    }
}
