/*
 * Draws a plot's axes on a canvas in the plot window's own coordinates. The x axis lies on the
 * bottom edge at the window height, with its labels below it. The y axis lies on the left edge at
 * x = 0, with its labels at negative x. drawAxes draws the tick marks and labels for each enabled
 * axis, then the border lines. One stroke Paint and one label Paint are reused by every method, so
 * each method sets its own width and color first. An over-draw protector records the area of each
 * drawn label and rejects any new label that would overlap one.
 */
package nl.teltevex.topogps.plot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class PlotAxesDrawer {

  /**
   * Collects the label rectangles of one drawAxes pass; it is reset at the start of that pass, so
   * labels only compete within a single frame.
   */
  private final OverDrawProtector overDrawProtector = new OverDrawProtector();
  private final Paint strokePaint = new Paint();
  /**
   * Built by the same static factory the suggested-margin methods use, so the text measured there
   * uses the typeface drawn here.
   */
  private final Paint labelPaint = getLabelPaint();
  /**
   * Reused by drawStringIfPossible to receive each label's measured text bounds, avoiding an
   * allocation per label.
   */
  private Rect bounds = new Rect();

  public PlotAxesDrawer() {
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setAntiAlias(true);
    // This margin is replaced by style.overDrawProtectorMargin on every drawAxes call.
    overDrawProtector.setMargin(5f);
  }

  public static Paint getLabelPaint() {
    Paint paint = new Paint();
    paint.setTypeface(Typeface.SANS_SERIF);
    paint.setAntiAlias(true);
    paint.setTextAlign(Paint.Align.CENTER);
    return paint;
  }

  public void drawAxes(Canvas canvas, PlotWindow plotWindow, PlotAxesStyle style) {
    // Clearing the protector forgets the labels of the previous frame. Y ticks are drawn before x
    // ticks, so y labels claim space first and an overlapping x label is the one skipped. Borders
    // come last so they are drawn over the tick marks.
    overDrawProtector.reset();
    overDrawProtector.setMargin(style.overDrawProtectorMargin);

    if (style.yAxisStyle.enabled) {
      if (style.yAxisStyle.showTicks) {
        drawYTicks(canvas, plotWindow, style.yAxisStyle);
      }
    }
    if (style.xAxisStyle.enabled) {
      if (style.xAxisStyle.showTicks) {
        drawXTicks(canvas, plotWindow, style.xAxisStyle);
      }
    }
    if (style.xAxisStyle.enabled) {
      drawXBorders(canvas, plotWindow, style.xAxisStyle);
    }
    if (style.yAxisStyle.enabled) {
      drawYBorders(canvas, plotWindow, style.yAxisStyle);
    }
  }

  public void drawXTicks(Canvas canvas, PlotWindow plotWindow, PlotAxisStyle style) {
    strokePaint.setStrokeWidth(style.tickWidth);
    strokePaint.setColor(style.tickColor);

    // A null result means no ticks were made for this window, and then nothing is drawn for the
    // axis, not even the unit.
    PlotTicks ticks =
        PlotTickMaker.createHorizontalTicks(plotWindow, style.minimalAverageTickDistance);
    if (ticks == null) {
      return;
    }
    float labelAxisMargin = style.labelAxisMargin;

    // The unit is placed at the bottom-right corner below the axis before any tick label, so a
    // tick label that would overlap it is dropped instead.
    if (!style.unit.isEmpty()) {
      PointF pos =
          new PointF(plotWindow.getSize().width, plotWindow.getSize().height + labelAxisMargin);
      drawStringIfPossible(
          canvas, style.unit, style.fontSize, style.textColor, pos, PlotAnchorType.RIGHT_TOP);
    }

    float tickLength = style.tickLength;

    for (int i = 0; i < ticks.getTicks().size(); i++) {
      PlotTick tick = ticks.getTicks().get(i);
      drawHorizontalAxisTick(
          canvas, plotWindow, tick.coordinateAlongAxis, tickLength, style.showGuidanceLine);

      if (tick.label != null) {
        PointF pos =
            new PointF(tick.coordinateAlongAxis, plotWindow.getSize().height + labelAxisMargin);
        boolean success =
            drawStringIfPossible(
                canvas,
                tick.label,
                style.fontSize,
                style.textColor,
                pos,
                PlotAnchorType.CENTER_TOP);
        // If the first label cannot be centered on its tick, it is retried anchored at its left
        // edge, so it extends only rightward from the tick instead of half to each side.
        if (!success && i == 0) { //Try left adjusted
          drawStringIfPossible(
              canvas,
              tick.label,
              style.fontSize,
              style.textColor,
              pos,
              PlotAnchorType.LEFT_TOP);
        }
      }
    }
  }

  public void drawYTicks(Canvas canvas, PlotWindow plotWindow, PlotAxisStyle style) {
    strokePaint.setStrokeWidth(style.tickWidth);
    strokePaint.setColor(style.tickColor);

    // Y labels are right-aligned at this negative x, so they end labelAxisMargin to the left of
    // the axis line.
    float labelX = (-1f) * style.labelAxisMargin;

    PlotTicks ticks =
        PlotTickMaker.createVerticalTicks(plotWindow, style.minimalAverageTickDistance);
    if (ticks == null) {
      return;
    }
    float tickLength = style.tickLength;

    for (int i = 0; i < ticks.getTicks().size(); i++) {
      PlotTick tick = ticks.getTicks().get(i);
      drawVerticalAxisTick(
          canvas, plotWindow, tick.coordinateAlongAxis, tickLength, style.showGuidanceLine);

      if (tick.label != null) {
        PointF pos = new PointF(labelX, tick.coordinateAlongAxis);
        // The unit is appended to every y label after a space, even when the unit is empty. Labels
        // are vertically centered on their tick.
        drawStringIfPossible(
            canvas,
            tick.label + " " + style.unit,
            style.fontSize,
            style.textColor,
            pos,
            PlotAnchorType.RIGHT_CENTER);
      }
    }
  }

  public void drawXBorders(Canvas canvas, PlotWindow plotWindow, PlotAxisStyle style) {
    strokePaint.setColor(style.borderColor);
    strokePaint.setStrokeWidth(style.axisWidth);
    canvas.drawLine(
        0,
        plotWindow.getSize().height,
        plotWindow.getSize().width,
        plotWindow.getSize().height,
        strokePaint);
    // The opposite x border is the top edge at y = 0.
    if (style.showOppositeBorder) {
      canvas.drawLine(0, 0, plotWindow.getSize().width, 0, strokePaint);
    }
  }

  public void drawYBorders(Canvas canvas, PlotWindow plotWindow, PlotAxisStyle style) {
    strokePaint.setColor(style.borderColor);
    strokePaint.setStrokeWidth(style.axisWidth);
    canvas.drawLine(0, 0, 0, plotWindow.getSize().height, strokePaint);
    if (style.showOppositeBorder) {
      canvas.drawLine(
          plotWindow.getSize().width, 0, plotWindow.getSize().width, plotWindow.getSize().height,
          strokePaint);
    }
  }

  /**
   * Without a guidance line, draws a mark tickLength long, centered on the bottom edge. With one,
   * the line runs from half a tick below that edge up to the top of the window.
   */
  private void drawHorizontalAxisTick(
      Canvas canvas,
      PlotWindow plotWindow,
      float relativeCoordinate,
      float tickLength,
      boolean showGuidanceLine) {

    if (showGuidanceLine) {
      canvas.drawLine(
          relativeCoordinate,
          plotWindow.getSize().height + (tickLength / 2f),
          relativeCoordinate,
          0,
          strokePaint);
    } else {
      canvas.drawLine(
          relativeCoordinate,
          plotWindow.getSize().height + (tickLength / 2f),
          relativeCoordinate,
          plotWindow.getSize().height - (tickLength / 2f),
          strokePaint);
    }
  }

  /**
   * Works like the horizontal case but on the left edge: half the tick lies left of x = 0, and a
   * guidance line continues across to the right edge.
   */
  private void drawVerticalAxisTick(
      Canvas canvas,
      PlotWindow plotWindow,
      float relativeCoordinate,
      float tickLength,
      boolean showGuidanceLine) {
    if (showGuidanceLine) {
      canvas.drawLine(
          (tickLength / (-2f)),
          relativeCoordinate,
          plotWindow.getSize().width,
          relativeCoordinate,
          strokePaint);
    } else {
      canvas.drawLine(
          (tickLength / (-2f)),
          relativeCoordinate,
          (tickLength / 2f),
          relativeCoordinate,
          strokePaint);
    }
  }

  /**
   * Measures the text and computes the area it would cover for the given anchor. The text is drawn
   * only if the protector finds no overlap there. The return value tells whether it was drawn, so
   * a caller can retry with another anchor.
   */
  private boolean drawStringIfPossible(
      Canvas canvas,
      String text,
      float fontSize,
      int textColor,
      PointF referencePoint,
      PlotAnchorType anchorType) {
    labelPaint.setTextSize(fontSize);
    labelPaint.setColor(textColor);
    // The paint alignment matches the anchor's horizontal side, so drawText at corner.x lines up
    // with the rectangle computed below.
    labelPaint.setTextAlign(getTextAlign(anchorType));
    labelPaint.getTextBounds(text, 0, text.length(), bounds);
    float descent = labelPaint.descent();
    float ascent = labelPaint.ascent();

    PointF corner = new PointF(referencePoint.x, referencePoint.y);
    RectF rect;

    switch (anchorType) {
      case LEFT_TOP:
        // Ascent is negative, so subtracting it moves the baseline down until the top of the text
        // sits at the reference y.
        corner.y -= ascent;
        rect = new RectF(corner.x, 0, corner.x + bounds.width(), 0);
        break;
      case RIGHT_TOP:
        rect = new RectF(corner.x - bounds.width(), 0, corner.x, 0);
        corner.y -= ascent;
        break;
      case CENTER_TOP:
        rect = new RectF(corner.x - (bounds.width() / 2), 0, corner.x + (bounds.width() / 2), 0);
        corner.y -= ascent;
        break;
      case RIGHT_CENTER:
        rect = new RectF(corner.x - bounds.width(), 0, corner.x, 0);
        // Shifts the baseline so the reference y lies midway between ascent and descent. With
        // ascent -13 and descent 3, the baseline moves down 5, and the label spans y - 8 to y + 8.
        corner.y -= 0.5 * (descent + ascent);
        break;
      default:
        // An anchor not handled above gives a zero-width rectangle at x = 0.
        rect = new RectF(0, 0, 0, 0);
        break;
    }
    // vertical extent of the label around its baseline
    rect.top = corner.y + ascent;
    rect.bottom = corner.y + descent;

    // Only drawn labels are recorded, so a rejected label never blocks later ones.
    if (overDrawProtector.canDrawInRect(rect)) {
      overDrawProtector.addRect(rect);
      canvas.drawText(text, corner.x, corner.y, labelPaint);
      return true;
    }
    return false;
  }

  private Paint.Align getTextAlign(PlotAnchorType position) {
    switch (position) {
      case CENTER_TOP:
        return Paint.Align.CENTER;
      case LEFT_TOP:
        return Paint.Align.LEFT;
      case RIGHT_TOP:
        return Paint.Align.RIGHT;
      case RIGHT_CENTER:
        return Paint.Align.RIGHT;
    }
    return Paint.Align.CENTER;
  }

  // region suggested margin
  public static int suggestedLeftMargin(
      PlotBounds dataBounds, PlotAxesStyle style) {
    // Estimates the left space the y labels need. It formats the data minimum and maximum with the
    // unit, measures both, takes the wider, and adds the label margin plus 2 pixels. Widths 30 and
    // 42 with a margin of 4 give 48.
    Bounds yBounds = dataBounds.getY();
    String s_min = PlotTickMaker.format(yBounds.min) + " " + style.yAxisStyle.unit;
    String s_max = PlotTickMaker.format(yBounds.max) + " " + style.yAxisStyle.unit;

    Paint labelPaint = PlotAxesDrawer.getLabelPaint();
    labelPaint.setTextSize(style.yAxisStyle.fontSize);

    int w_min = getTextBounds(s_min, labelPaint).width();
    int w_max = getTextBounds(s_max, labelPaint).width();

    float minMargin = Math.max(w_min, w_max) + style.yAxisStyle.labelAxisMargin + 2f;

    return (int) Math.ceil(minMargin);
  }

  public static int suggestedBottomMargin(PlotAxesStyle style) {
    // Measures the height of a formatted zero with the x unit, as a sample of one label line.
    String s = PlotTickMaker.format(0.0) + " " + style.xAxisStyle.unit;

    Paint labelPaint = PlotAxesDrawer.getLabelPaint();
    labelPaint.setTextSize(style.xAxisStyle.fontSize);

    int h = getTextBounds(s, labelPaint).height();
    float minMargin =
        h + style.xAxisStyle.labelAxisMargin;
    // The cast happens before the doubling: a height of 10 with a margin of 3.5 gives ceil(13.5) =
    // 14, then 28.
    return (int) Math.ceil(minMargin) * 2;
  }

  /**
   * Y labels are centered on their ticks, so a label on a tick at the top edge reaches half its
   * height above the plot. The result is that half height, rounded down by integer division.
   */
  public static int suggestedTopMargin(PlotBounds dataBounds, PlotAxesStyle style) {
    Bounds yBounds = dataBounds.getY();
    String s_max = PlotTickMaker.format(yBounds.max) + " " + style.yAxisStyle.unit;
    Paint labelPaint = PlotAxesDrawer.getLabelPaint();
    labelPaint.setTextSize(style.yAxisStyle.fontSize);
    int h = getTextBounds(s_max, labelPaint).height();

    return h / 2;
  }

  private static Rect getTextBounds(String s, Paint labelPaint) {
    // Uses a fresh Rect, so the static margin methods share no state with drawing.
    Rect pt = new Rect();
    labelPaint.getTextBounds(s, 0, s.length(), pt);
    return pt;
  }
}
