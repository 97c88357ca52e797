/*
 * One axis tick: its pixel position along the axis and its label text.
 */
package nl.teltevex.topogps.plot;

public class PlotTick {
    public float coordinateAlongAxis;
    public String label;

    public PlotTick(float coordinateAlongAxis, String label){
        this.coordinateAlongAxis = coordinateAlongAxis;
        this.label = label;
    }
}
