/*
 * Holds the line width, the colors and the two switches PlotData.draw reads to decide whether to
 * fill under each curve and whether to stroke it.
 */
package nl.teltevex.topogps.plot;

import android.graphics.Color;

public class PlotCurveStyle {
  public float lineWidth;
  public int backgroundColor;
  public int strokeColor;
  public boolean drawBackground;
  public boolean stroke;

  public PlotCurveStyle() {
    this.lineWidth = 1f;
    this.backgroundColor = Color.GRAY;
    this.strokeColor = Color.BLACK;
    this.drawBackground = true;
    this.stroke = true;
  }
}
