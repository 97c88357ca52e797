/*
 * Pairs an x and a y PlotNumber. The double constructor wraps each value with a null accuracy; the
 * other stores the given objects, whose public fields stay changeable.
 */
package nl.teltevex.topogps.plot;

public class PlotPoint {
    private final PlotNumber x;
    private final PlotNumber y;
    public PlotPoint(double x, double y){
        this.x = new PlotNumber(x, null);
        this.y = new PlotNumber(y, null);
    }

    public PlotPoint(PlotNumber x, PlotNumber y){
        this.x = x;
        this.y = y;
    }

    public PlotNumber getX(){
        return x;
    }

    public PlotNumber getY(){
        return y;
    }
}
