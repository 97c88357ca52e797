/*
 * Bundles the styles of both axes with the spacing the over-draw protector keeps between labels;
 * new instances start with default axes and zero spacing.
 */
package nl.teltevex.topogps.plot;

public class PlotAxesStyle {
    public PlotAxisStyle xAxisStyle;
    public PlotAxisStyle yAxisStyle;
    public float overDrawProtectorMargin;

    public PlotAxesStyle() {
        this.xAxisStyle = new PlotAxisStyle();
        this.yAxisStyle = new PlotAxisStyle();
        this.overDrawProtectorMargin = 0f;
    }
}
