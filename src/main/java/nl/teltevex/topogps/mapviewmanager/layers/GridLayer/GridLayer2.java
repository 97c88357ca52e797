/*
 * Draws a grid of another projection over the map. drawLayer takes a scale factor at the view
 * centre and asks the Grid for a line spacing. It then covers the drawing rect with a
 * GridBoundingBox in grid units and gives up when that would produce too many lines. Next, line()
 * maps grid points through WGS84 into map xy and then into screen pixels using the layer's offsets
 * and scale. Labels follow last. The coordinate converter, the paints and sameProjection are set
 * once in the constructor and are shared by every draw.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.qozix.tileview.detail.DetailManager;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.layers.BaseDrawableLayer;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.plot.Bounds;

/**
 * Draws the lines and labels of a coordinate grid over the map. The grid lives in its own
 * projection (gridID); its lines are mapped through WGS84 onto the map, so they may curve.
 */
public class GridLayer2 extends BaseDrawableLayer {
    /** More lines than this on screen are not drawn. */
    private static final int MAXIMAL_NUMBER_OF_LINES = 200;

    private final GridID gridID;
    private final Grid grid;
    /**
     * Projection of the grid's own coordinates. Grid points reach the map only through its WGS84
     * conversions.
     */
    private final ProjectionBase gridProjection;
    /**
     * Converts between WGS84 and map xy with the map layer's projection parameters, which the
     * constructor sets before any conversion.
     */
    private final Coordinate coordinate = new Coordinate();
    /**
     * When the grid and the map share a projection, grid lines stay straight on the map, so line()
     * draws them as a single segment.
     */
    private final boolean sameProjection;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A white stroke drawn under each label so the text stays readable over the map.
     */
    private final Paint textOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridLayer2(Context context, DetailManager detailManager, float pixelDensity, int tileWidth,
                      MapLayerProjectionParameters projectionParameters, GridID gridID) {
        super(context, detailManager, pixelDensity, tileWidth);
        this.gridID = gridID;
        this.coordinate.setProjectionParameters(projectionParameters);
        this.gridProjection = ProjectionSelector.getProjection(gridID.projectionID);
        // Null when the projection has no grid of this type; drawLayer then returns at once.
        this.grid = gridProjection.getGrid(gridID.gridType);
        this.sameProjection = gridID.projectionID == projectionParameters.projectionID;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.argb(200, 0, 0, 160));
        // Kept at least one pixel wide on low-density screens.
        linePaint.setStrokeWidth(Math.max(1f, pixelDensity));
        textPaint.setColor(Color.argb(255, 0, 0, 160));
        textPaint.setTextSize(11 * pixelDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Copies the size and alignment from textPaint, so it must come after those are set; only
        // the colour and the stroke style differ.
        textOutlinePaint.set(textPaint);
        textOutlinePaint.setColor(Color.WHITE);
        textOutlinePaint.setStyle(Paint.Style.STROKE);
        textOutlinePaint.setStrokeWidth(3 * pixelDensity);
    }

    public GridID getGridID() {
        return gridID;
    }

    /**
     * Map xy to grid coordinates through WGS84. GridBoundingBox uses it to turn the drawing rect
     * into grid ranges.
     */
    private DBPoint gridFromXY(DBPoint xy) {
        return gridProjection.fromWGS84(coordinate.wgsFromXY(xy));
    }

    /**
     * Inverse of gridFromXY. Every grid point drawn, whether line or label, is placed on the map
     * through this.
     */
    private DBPoint xyFromGrid(DBPoint grid) {
        return coordinate.xyFromWGS(gridProjection.toWGS84(grid));
    }

    /**
     * The grids pick their spacing from scaleFactor * 2^zoomLevel: this is the ground length of one
     * tile at level 0 in km, measured at the given map point.
     */
    double referenceScaleFactor(DBPoint xy) {
        // Measured at the centre of the drawing rect, so on a projection whose scale varies by
        // place the grid spacing follows the part of the map in view.
        return Distance.wgs(coordinate.wgsFromXY(xy), coordinate.wgsFromXY(new DBPoint(xy.x + tileWidth, xy.y)));
    }

    @Override
    protected void drawLayer(Canvas canvas, DBRect drawingRect, int zoomLevel, double scale, float layerRotationAngle) {
        if (grid == null) return;
        double scaleFactor = referenceScaleFactor(drawingRect.getCenter());
        // The negated test also rejects NaN, not only zero and negative values.
        if (!(scaleFactor > 0)) return;
        DBPoint gridWidth = grid.gridWidth(zoomLevel, scaleFactor);
        // A null spacing, or one that is not positive in either direction, hides the grid.
        if (gridWidth == null || !(gridWidth.x > 0) || !(gridWidth.y > 0)) return;
        // The box is built in grid units and receives the grid projection's x and y ranges as
        // Bounds.
        GridBoundingBox box = new GridBoundingBox(drawingRect, 0, this::gridFromXY, gridWidth,
                new Bounds(gridProjection.getMinX(), gridProjection.getMaxX()), new Bounds(gridProjection.getMinY(), gridProjection.getMaxY()));
        // Cells across plus cells down approximate the line count. For example, a box 20000 wide
        // and 10000 high with a spacing of 100 gives 200 + 100 = 300, which is over 200, so
        // neither lines nor labels are drawn.
        if ((box.grid_maxX - box.grid_minX) / gridWidth.x + (box.grid_maxY - box.grid_minY) / gridWidth.y > MAXIMAL_NUMBER_OF_LINES) return;

        for (double x : box.getIntersectingGridXValues()) {
            // A line of constant grid x runs along y, so it is subdivided by the y spacing.
            canvas.drawPath(line(new DBPoint(x, box.grid_minY), new DBPoint(x, box.grid_maxY), gridWidth.y, scale), linePaint);
        }
        for (double y : box.getIntersectingGridYValues()) {
            // A line of constant grid y runs along x, so it is subdivided by the x spacing.
            canvas.drawPath(line(new DBPoint(box.grid_minX, y), new DBPoint(box.grid_maxX, y), gridWidth.x, scale), linePaint);
        }

        // The lines are already drawn by this point; only the labels depend on this test.
        if (!grid.shouldDrawLabel(drawingRect, coordinate)) return;
        // Labels stay upright on a rotated map, and keep off the padded edge of the drawing rect.
        double margin = 60 / scale;
        // The margin of 60 screen pixels is turned into xy units. At scale 0.5 it is 120 units on
        // every side.
        DBRect inner = new DBRect(drawingRect.left + margin, drawingRect.top + margin, drawingRect.right - margin, drawingRect.bottom - margin);
        // Chosen per draw from the same scale factor that set the spacing.
        if (grid.labelPosition(scaleFactor) == GridLabelPosition.CENTER) {
            for (DBPoint center : box.getCenterGridBoxPositions()) {
                DBPoint xy = xyFromGrid(center);
                if (inner.containsPoint(xy)) {
                    // A label is drawn only for a centre that falls inside the inner rect. The
                    // grid gets the centre both in grid units and in WGS84.
                    drawLabel(canvas, grid.centerLabel(center, gridProjection.toWGS84(center), gridWidth), xy, scale, layerRotationAngle);
                }
            }
        } else {
            // Each line gets its label where it first enters the view: x lines from the north,
            // y lines from the west.
            for (double x : box.getIntersectingGridXValues()) {
                // Steps of an eighth cell: with a spacing of 1000 the walk moves 125 units at a
                // time. The break keeps one label per line, at the first point inside the inner
                // rect. A line that never enters the inner rect gets no label.
                for (double y = box.grid_maxY; y >= box.grid_minY; y -= gridWidth.y / 8) {
                    DBPoint g = new DBPoint(x, y);
                    DBPoint xy = xyFromGrid(g);
                    if (inner.containsPoint(xy)) {
                        drawLabel(canvas, grid.xLabel(g, gridProjection.toWGS84(g), gridWidth), xy, scale, layerRotationAngle);
                        break;
                    }
                }
            }
            for (double y : box.getIntersectingGridYValues()) {
                // Same walk for the y lines, starting at the minimum grid x and moving by an
                // eighth of the x spacing.
                for (double x = box.grid_minX; x <= box.grid_maxX; x += gridWidth.x / 8) {
                    DBPoint g = new DBPoint(x, y);
                    DBPoint xy = xyFromGrid(g);
                    if (inner.containsPoint(xy)) {
                        drawLabel(canvas, grid.yLabel(g, gridProjection.toWGS84(g), gridWidth), xy, scale, layerRotationAngle);
                        break;
                    }
                }
            }
        }
    }

    /** The grid line from a to b on the scaled map; split in steps of a quarter cell when it may curve. */
    private Path line(DBPoint a, DBPoint b, double cellSize, double scale) {
        Path path = new Path();
        int steps = sameProjection ? 1 : Math.max(1, (int) Math.ceil(Distance.euclidean(a, b) / (cellSize / 4)));
        for (int i = 0; i <= steps; i++) {
            // f runs from 0 to 1 inclusive, so both end points are on the path.
            double f = (double) i / steps;
            DBPoint xy = xyFromGrid(new DBPoint(a.x + f * (b.x - a.x), a.y + f * (b.y - a.y)));
            // Map xy to screen pixels relative to the layer's offsets. drawLabel uses the same
            // conversion, so labels line up with the lines.
            float sx = (float) ((xy.x - horizontalOffset) * scale);
            float sy = (float) ((xy.y - verticalOffset) * scale);
            if (i == 0) path.moveTo(sx, sy);
            else path.lineTo(sx, sy);
        }
        return path;
    }

    private void drawLabel(Canvas canvas, String text, DBPoint xy, double scale, float layerRotationAngle) {
        // A null text means the grid wants no label at this point.
        if (text == null) return;
        float sx = (float) ((xy.x - horizontalOffset) * scale);
        float sy = (float) ((xy.y - verticalOffset) * scale);
        canvas.save();
        // Counter-rotates around the label point so the text stays upright on a turned map. The
        // restore below undoes this before the next label.
        canvas.rotate(-layerRotationAngle, sx, sy);
        // A label of several lines ("31U  ES\n9027") is centred on the point line by line.
        String[] lines = text.split("\n");
        // Moves the first baseline up by half the spacing of the extra lines, so the block is
        // centred on the point. Adding textSize / 3 drops a single line so its middle sits near
        // the point. Example: two lines, size 11, spacing 15 gives sy + 3.67 - 7.5.
        float baseline = sy + textPaint.getTextSize() / 3 - (lines.length - 1) * textPaint.getFontSpacing() / 2;
        for (String line : lines) {
            // The outline is drawn first, so the fill lies on top of it.
            canvas.drawText(line, sx, baseline, textOutlinePaint);
            canvas.drawText(line, sx, baseline, textPaint);
            baseline += textPaint.getFontSpacing();
        }
        canvas.restore();
    }
}
