/*
 * Holds the drawing settings for one axis, read by the axes drawer and its margin estimates. All
 * three colors default to 0, which is fully transparent in Android color ints, so text, ticks and
 * borders stay invisible until colors are set.
 */
package nl.teltevex.topogps.plot;

public class PlotAxisStyle {
    public boolean enabled;
    public boolean showTicks;
    public boolean showUnits;
    public String unit;
    public float tickWidth;
    public float tickLength;
    public float fontSize;
    public int textColor;
    public float axisWidth;
    /**
     * Gap between the axis line and its labels: below the x axis and to the left of the y axis.
     */
    public float labelAxisMargin;
    public int borderColor;
    public int tickColor;
    public boolean showGuidanceLine;
    public boolean showOppositeBorder;
    public float minimalAverageTickDistance;

    public PlotAxisStyle() {
        this.enabled = true;
        this.showTicks = true;
        this.showUnits = true;
        this.unit = "";
        this.tickWidth = 1f;
        this.tickLength = 4f;
        this.fontSize = 14f;
        this.textColor = 0;
        this.axisWidth = 1f;
        this.labelAxisMargin = 0f;
        this.borderColor = 0;
        this.tickColor = 0;
        this.showGuidanceLine = false;
        this.showOppositeBorder = false;
        this.minimalAverageTickDistance = 2f;
    }
}
