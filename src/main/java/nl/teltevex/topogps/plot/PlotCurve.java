/*
 * Stores one series of data points and draws it through a plot window, which maps data coordinates
 * to pixels. getBounds returns the data extent, or null for an empty curve. draw builds a pixel
 * path that merges points lying within a pixel of each other. It then either strokes the path or
 * closes it down to the window's y minimum and fills it, depending on the paint style.
 */
package nl.teltevex.topogps.plot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import nl.teltevex.topogps.tools.functional.FList;

public class PlotCurve {
  private final FList<PlotPoint> points;

  public PlotCurve() {
    this.points = new FList<>();
  }

  public PlotCurve(int capacity) {
    this.points = new FList<>(capacity);
  }

  public FList<PlotPoint> getPoints() {
    return points;
  }

  public PlotBounds getBounds() {
    if (points.size() == 0) {
      return null;
    }
    double minX = points.minimizeDouble(plotPoint -> plotPoint.getX().value);
    double maxX = points.maximizeDouble(plotPoint -> plotPoint.getX().value);
    double minY = points.minimizeDouble(plotPoint -> plotPoint.getY().value);
    double maxY = points.maximizeDouble(plotPoint -> plotPoint.getY().value);
    Bounds xBounds = new Bounds(minX, maxX);
    Bounds yBounds = new Bounds(minY, maxY);
    return new PlotBounds(xBounds, yBounds);
  }

  public void draw(Canvas canvas, PlotWindow plotWindow, Paint paint) {
    Path path = createPath(plotWindow);
    // A filled area needs at least two points. The path goes from the last point down to the
    // window's y minimum, across to the first point's x, and back up to the first point.
    if (paint.getStyle() == Paint.Style.FILL && points.size() >= 2) { //final segments to bottom
      PlotPoint firstPoint = points.get(0);
      PlotPoint point = points.get(points.size() - 1);

      PointF rwPoint =
          plotWindow.xy(
              new PlotPoint(point.getX().value, plotWindow.getBounds().getY().min));
      path.lineTo(rwPoint.x, rwPoint.y);
      rwPoint =
          plotWindow.xy(
              new PlotPoint(firstPoint.getX().value, plotWindow.getBounds().getY().min));
      path.lineTo(rwPoint.x, rwPoint.y);
      rwPoint = plotWindow.xy(firstPoint);
      path.lineTo(rwPoint.x, rwPoint.y);
      canvas.drawPath(path, paint);
    }
    // Only the FILL and STROKE styles draw; any other paint style draws nothing.
    if (paint.getStyle() == Paint.Style.STROKE) {
      canvas.drawPath(path, paint);
    }
  }

  private Path createPath(PlotWindow plotWindow) {
    Path path = new Path();
    if (points.size() < 2) {
      return path; //return an empty path
    }

    PlotPoint plotPoint = points.get(0);
    PointF rwPoint = plotWindow.xy(plotPoint);
    path.moveTo(rwPoint.x, rwPoint.y);

    // Consecutive points after the first are averaged into one vertex while their screen x stays
    // within 1 pixel of the group's mean x. With x values 10.0, 10.4 and then 11.5, the first two
    // merge with mean 10.2. Then 11.5 differs by 1.3, so a vertex is emitted at the mean and a new
    // group starts.
    PointF removeXSum = new PointF(0, 0);
    int removeCount = 0;
    for (int i = 1; i < points.size(); i++) {
      plotPoint = points.get(i);
      rwPoint = plotWindow.xy(plotPoint);

      if (removeCount > 0) {
        if (Math.abs((removeXSum.x / removeCount) - rwPoint.x)
            > 1f) { // threshold: fill 1 pixel entirely
          path.lineTo(removeXSum.x / removeCount, removeXSum.y / removeCount);
          removeXSum.x = 0;
          removeXSum.y = 0;
          removeCount = 0;
        }
      }
      removeXSum.x += rwPoint.x;
      removeXSum.y += rwPoint.y;
      removeCount++;
    }
    // Flushes the last group so the final points still reach the path.
    if (removeCount > 0) {
      path.lineTo(removeXSum.x / removeCount, removeXSum.y / removeCount);
    }
    return path;
  }
}
