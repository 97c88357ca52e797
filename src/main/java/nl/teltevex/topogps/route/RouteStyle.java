/*
 * Plain holder with public, changeable fields for a route line's ARGB colour and its width in
 * points.
 */
package nl.teltevex.topogps.route;

/**
 * How a route line is drawn: colour (ARGB) and width in points.
 */
public class RouteStyle {
    public int lineColor;
    public double lineWidthInPoints;

    public RouteStyle(int lineColor, double lineWidthInPoints) {
        this.lineColor = lineColor;
        this.lineWidthInPoints = lineWidthInPoints;
    }
}
