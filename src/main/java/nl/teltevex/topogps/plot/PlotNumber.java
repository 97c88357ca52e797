/*
 * A plot coordinate value paired with an accuracy that may be null.
 */
package nl.teltevex.topogps.plot;

public class PlotNumber {
    public double value;
    public Double accuracy;
    public PlotNumber(double value, Double accuracy){
        this.value=value;
        this.accuracy = accuracy;
    }
}
