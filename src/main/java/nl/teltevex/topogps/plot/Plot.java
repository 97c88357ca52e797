/*
 * Draws one PlotData curve with its axes. setPlotData stores the data, caches its bounds and
 * invalidates the view. draw then widens those bounds to a window chosen by data type, sets the
 * axis units, computes margins around the plot area, translates into that area, and draws the
 * curve and then the axes. The axes style is built once in the constructors and only its units
 * change per draw; the curve style is built anew on each draw from the data type.
 */
package nl.teltevex.topogps.plot;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.tools.ResourcesTools;

public class Plot extends View
{

    private PlotData plotData;
    /**
     * Cached by setPlotData so draw does not ask the data again each frame; null when there is no
     * data.
     */
    private PlotBounds dataBounds = null;
    private final DisplayProperties displayProperties;
    private final PlotAxesStyle axesStyle;

    public Plot (Context context)
    {
        super(context);
        displayProperties = new DisplayProperties(context.getResources());
        axesStyle = getAxesStyle();
    }

    public Plot(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        displayProperties = new DisplayProperties(context.getResources());
        axesStyle = getAxesStyle();
    }

    public void setPlotData(PlotData plotData)
    {
        this.plotData = plotData;
        if (plotData == null)
        {
            dataBounds = null;
        }
        else
        {
            dataBounds = plotData.getBounds();
        }

        invalidate();
    }

    @Override
    public void draw (Canvas c)
    {
        super.draw(c);

        if (plotData == null)
        {
            return;
        }

        if (dataBounds == null)
        {
            return;
        }

        PlotBounds windowBounds = getWindowBounds(plotData.getDataType(),dataBounds);

        // Units are written into the shared style before the margins and axes are computed from
        // it.
        axesStyle.xAxisStyle.unit = plotData.getXAxisUnit();
        axesStyle.yAxisStyle.unit = plotData.getYAxisUnit();

        // This save pairs with the restore after the try block. An IllegalArgumentException from
        // the steps inside is swallowed, so anything drawn before it stays and the canvas is still
        // restored.
        c.save();
        try
        {
            int leftMargin = PlotAxesDrawer.suggestedLeftMargin(windowBounds, axesStyle);
            int rightMargin = displayProperties.pointsToPixels(2);
            int bottomMargin = PlotAxesDrawer.suggestedBottomMargin(axesStyle);
            int topMargin = PlotAxesDrawer.suggestedTopMargin(windowBounds, axesStyle);

            // The plot area is the view minus its margins, e.g. a 400 by 300 view with left 40,
            // right 4, top 10 and bottom 20 gives 356 by 270.
            CanvasSize canvasSize = new CanvasSize(
                    getWidth() - leftMargin - rightMargin,
                    getHeight() - topMargin - bottomMargin);

            PlotWindow plotWindow = new PlotWindow(windowBounds, canvasSize);

            // Moving the origin to the plot area's corner lets the curve and axes draw from zero
            // in window coordinates.
            c.translate(leftMargin, topMargin);
            plotData.draw(c, plotWindow, getStyle(plotData.getDataType()));

            PlotAxesDrawer pad = new PlotAxesDrawer();
            pad.drawAxes(c, plotWindow, axesStyle);
        }
        catch (IllegalArgumentException e)
        {
        }

        c.restore();
    }

    private PlotAxesStyle getAxesStyle()
    {
        PlotAxesStyle plotAxesStyle = new PlotAxesStyle();
        plotAxesStyle.overDrawProtectorMargin = displayProperties.pointsToPixels(5);

        plotAxesStyle.xAxisStyle.showOppositeBorder = true;
        plotAxesStyle.xAxisStyle.showGuidanceLine = true;
        plotAxesStyle.xAxisStyle.textColor = ResourcesTools.getColor(getResources(),R.color.description);
        plotAxesStyle.xAxisStyle.borderColor = ResourcesTools.getColor(getResources(),R.color.plotBorder);
        plotAxesStyle.xAxisStyle.tickColor = ResourcesTools.getColor(getResources(),R.color.plotTick);
        plotAxesStyle.xAxisStyle.tickWidth = displayProperties.pointsToPixelsF(0.5f);
        plotAxesStyle.xAxisStyle.tickLength = 0;
        plotAxesStyle.xAxisStyle.axisWidth = displayProperties.pointsToPixels(1);
        plotAxesStyle.xAxisStyle.fontSize = displayProperties.scaledPointsToPixels(15);
        plotAxesStyle.xAxisStyle.labelAxisMargin = displayProperties.pointsToPixelsF(2);
        plotAxesStyle.xAxisStyle.minimalAverageTickDistance = displayProperties.pointsToPixels(20);

        plotAxesStyle.yAxisStyle.showOppositeBorder = true;
        plotAxesStyle.yAxisStyle.showGuidanceLine = true;
        plotAxesStyle.yAxisStyle.textColor = ResourcesTools.getColor(getResources(),R.color.description);
        plotAxesStyle.yAxisStyle.borderColor = ResourcesTools.getColor(getResources(),R.color.plotBorder);
        plotAxesStyle.yAxisStyle.tickColor = ResourcesTools.getColor(getResources(),R.color.plotTick);
        plotAxesStyle.yAxisStyle.tickWidth = displayProperties.pointsToPixelsF(0.5f);
        plotAxesStyle.yAxisStyle.tickLength = 0;
        plotAxesStyle.yAxisStyle.axisWidth = displayProperties.pointsToPixels(1);
        plotAxesStyle.yAxisStyle.fontSize = displayProperties.scaledPointsToPixels(15);
        plotAxesStyle.yAxisStyle.labelAxisMargin = displayProperties.pointsToPixelsF(5);
        plotAxesStyle.yAxisStyle.minimalAverageTickDistance = displayProperties.pointsToPixels(20);

        return plotAxesStyle;
    }

    /**
     * Stroke and background are always on with a 2 point line; colors depend on the type, and any
     * type not listed keeps the style's default colors.
     */
    private PlotCurveStyle getStyle(PlotDataType plotDataType)
    {
        PlotCurveStyle plotCurveStyle = new PlotCurveStyle();
        plotCurveStyle.stroke = true;
        plotCurveStyle.drawBackground = true;
        plotCurveStyle.lineWidth = displayProperties.pointsToPixelsF(2);

        switch (plotDataType)
        {
            case SPEED_DISTANCE:
                plotCurveStyle.strokeColor = ResourcesTools.getColor(getResources(),R.color.plotSpeedStroke);
                plotCurveStyle.backgroundColor = ResourcesTools.getColor(getResources(),R.color.plotSpeedBackground);
                break;
            case ALTITUDE_DISTANCE:
            case ELEVATION_DISTANCE:
                plotCurveStyle.strokeColor = ResourcesTools.getColor(getResources(),R.color.plotHeightProfileStroke);
                plotCurveStyle.backgroundColor = ResourcesTools.getColor(getResources(),R.color.plotHeightProfileBackground);
                break;
        }

        return plotCurveStyle;
    }

    private PlotBounds getWindowBounds (PlotDataType plotDataType, PlotBounds dataBounds)
    {
        switch (plotDataType)
        {
            // The x range always starts at 0; y runs from 0 up to the maximum rounded up to a
            // whole unit, e.g. 23.4 gives 24.
            case SPEED_DISTANCE:
                return new PlotBounds(
                        new Bounds(0d, dataBounds.getX().max),
                        new Bounds(0d, Math.ceil(dataBounds.getY().max)));

            case ALTITUDE_DISTANCE:
            case ELEVATION_DISTANCE:
                // The step is the power of ten below the y width, at least 10. E.g. width 347
                // gives 100, so min 1234 and max 1581 become 1200 and 1600. A width of 4 gives 1,
                // raised to 10. A zero width gives log10 of negative infinity, a power of 0, and
                // again 10.
                double heightDiv = Math.max (Math.pow(10,Math.floor(Math.log10(dataBounds.getY().getWidth()))), 10d);
                double minY = Math.floor(dataBounds.getY().min / heightDiv) * heightDiv;
                double maxY = Math.ceil(dataBounds.getY().max / heightDiv) * heightDiv;

                return new PlotBounds(
                        new Bounds(0d, dataBounds.getX().max),
                        new Bounds(minY, maxY));

            // Any other type uses the same window as speed.
            default:
                return new PlotBounds(
                        new Bounds(0d, dataBounds.getX().max),
                        new Bounds(0d, Math.ceil(dataBounds.getY().max)));
        }

    }
}
