/*
 * Groups the curves of one plot with its data type and axis unit labels. getBounds merges the
 * extents of all non-empty curves, and isPresentable tells whether the data is worth plotting.
 * draw clips to the plot window, fills all curves first and then strokes them all, so every line
 * sits above every filled area.
 */
package nl.teltevex.topogps.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import nl.teltevex.topogps.tools.functional.FList;

public class PlotData {

  private final FList<PlotCurve> curves;
  private final PlotDataType dataType;
  private String xAxisUnit = "";
  private String yAxisUnit = "";

  public PlotData(PlotDataType dataType) {
    this.curves = new FList<>();
    this.dataType = dataType;
  }

  public FList<PlotCurve> getCurves() {
    return curves;
  }

  public PlotDataType getDataType() {
    return dataType;
  }

  public void setXAxisUnit(String xAxisUnit) {
    this.xAxisUnit = xAxisUnit;
  }

  public void setYAxisUnit(String yAxisUnit) {
    this.yAxisUnit = yAxisUnit;
  }

  public String getXAxisUnit() {
    return xAxisUnit;
  }

  public String getYAxisUnit() {
    return yAxisUnit;
  }

  public PlotBounds getBounds() {
    // Stays null when every curve is empty. The first non-empty curve's bounds become the running
    // result, and join widens them in place.
    PlotBounds combinedPlotBounds = null;
    for (PlotCurve curve : curves) {
      PlotBounds plotBounds = curve.getBounds();
      if (plotBounds == null) {
        continue;
      }
      if (combinedPlotBounds == null) {
        combinedPlotBounds = plotBounds;
      } else {
        combinedPlotBounds.join(plotBounds);
      }
    }
    return combinedPlotBounds;
  }

  public boolean isPresentable() {
    // Needs more than two points across all curves and at least one non-zero y; an all-zero series
    // would only draw a flat line at zero.
    return pointCount() > 2 && hasNonZeroYValues();
  }

  public int pointCount() {
    int count = 0;
    for (PlotCurve curve : curves) {
      count += curve.getPoints().size();
    }
    return count;
  }

  public boolean hasNonZeroYValues() {
    for (PlotCurve curve : curves) {
      for (PlotPoint point : curve.getPoints()) {
        if (point.getY().value == 0) {
          continue;
        }
        return true;
      }
    }
    return false;
  }

  public void draw(Canvas canvas, PlotWindow plotWindow, PlotCurveStyle style) {
    // save and restore keep the clip from affecting what the caller draws afterwards.
    canvas.save();
    canvas.clipRect(0f, 0f, plotWindow.getSize().width, plotWindow.getSize().height);

    final Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);

    if (style.drawBackground) {
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(style.backgroundColor);
      for (PlotCurve curve : curves) {
        curve.draw(canvas, plotWindow, paint);
      }
    }
    if (style.stroke) {
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(style.strokeColor);
      paint.setStrokeWidth(style.lineWidth);
      for (PlotCurve curve : curves) {
        curve.draw(canvas, plotWindow, paint);
      }
    }
    canvas.restore();
  }
}
