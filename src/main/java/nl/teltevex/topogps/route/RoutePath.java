/*
 * Projects a route's WGS lines into map pixels once in compute(). For each zoom level it keeps a
 * thinned copy of the lines and a RoutePathTiles built from them, together with the bounding box
 * and the interpolated distance-marker points, all in one Levels object. The getters and the draw
 * method read that object through the volatile field, so they see either the old result or the new
 * one, never a mix. The marker unit is read only inside compute(), while the arrows flag and the
 * colour are read at each draw.
 */
package nl.teltevex.topogps.route;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.paths.PathPaint;

/**
 * The drawable path of a route on one map: its lines in map pixels, thinned and cut into tiles per
 * zoom level, with optional direction arrows and distance markers drawn on top.
 */
public class RoutePath {
    /** Arrow spacing in map pixels at level 0; it doubles per level, so on screen it stays alike. */
    private static final double ARROW_SPACING = 80;

    /**
     * Holds the map's projection parameters; compute() uses it to test, project and bound points.
     */
    private final Coordinate coordinate = new Coordinate();
    private final int tileWidth;
    private final int numberOfLevels;
    private final float pixelDensity;
    private final PathPaint pathPaint = new PathPaint(Color.RED, 0);
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept apart from the colour so getAlpha can report the opacity given to setColor; for example
     * 0x80FF0000 gives 128.
     */
    private int alpha = 255;
    private boolean showDirectionArrows = false;
    /**
     * While NaN, compute() adds no markers, because every comparison with NaN is false.
     */
    private double distanceMarkerUnitInKM = Double.NaN;

    // Results of compute(), replaced as a whole so a draw on another thread sees one state.
    private volatile Levels levels;

    /**
     * One complete compute() result, filled before it is published and not changed by this class
     * afterwards; the lines and tiles arrays have one entry per map zoom level.
     */
    private static class Levels {
        RoutePathTiles[] tiles;
        ArrayList<ArrayList<DBPoint>>[] lines;
        DBRect xyBoundingBox;
        ArrayList<DBPoint> distanceMarkers = new ArrayList<>();
        /**
         * Average map-pixel length of one marker unit, used to space the shown markers on screen;
         * 0 means no markers.
         */
        double xyLengthPerMarker;
    }

    public RoutePath(BaseMap map, float pixelDensity) {
        this.coordinate.setProjectionParameters(map.getProjectionParameters());
        this.tileWidth = map.getLayerParameters().tileWidth;
        this.numberOfLevels = map.getLayerParameters().numberOfZoomLevels;
        this.pixelDensity = pixelDensity;
        // Default width of 4 points; this needs pixelDensity, so it must come after that field is
        // assigned.
        setLineWidth(4);
        overlayPaint.setTextAlign(Paint.Align.CENTER);
        overlayPaint.setTextSize(10 * pixelDensity);
    }

    /** The alpha of the colour is applied to the whole path. */
    public void setColor(int color) {
        alpha = Color.alpha(color);
        pathPaint.setColor(color);
    }

    public int getColor() {
        return pathPaint.getPathPaint().getColor();
    }

    public void setLineWidth(double lineWidthInPoints) {
        // Points times density give screen pixels; for example 4 points at density 2.5 is a
        // 10-pixel line.
        pathPaint.setLineWidth((float) (lineWidthInPoints * pixelDensity));
    }

    public int getAlpha() {
        return alpha;
    }

    public void setShowDirectionArrows(boolean showDirectionArrows) {
        this.showDirectionArrows = showDirectionArrows;
    }

    /** A marker at every whole unit of this length along the route; NaN shows none. */
    public void setDistanceMarkerUnitInKM(double unitInKM) {
        this.distanceMarkerUnitInKM = unitInKM;
    }

    /** Null until compute() has run or for a level the map does not have. */
    public RoutePathTiles getRoutePathTiles(int level) {
        // The volatile field is read once, so the null test and the index use the same result.
        Levels l = levels;
        if (l == null || level < 0 || level >= l.tiles.length) return null;
        return l.tiles[level];
    }

    /** Bounding box in map pixels; null before compute() or without projectable points. */
    public DBRect getXYBoundingBox() {
        Levels l = levels;
        return l == null ? null : l.xyBoundingBox;
    }

    /** Builds the path from lines of WGS points (lat, lon); points the map cannot project are skipped. */
    @SuppressWarnings("unchecked")
    public void compute(List<? extends List<DBPoint>> wgsLines) {
        Levels result = new Levels();
        ArrayList<ArrayList<DBPoint>> xyLines = new ArrayList<>();
        ArrayList<DBPoint> allXY = new ArrayList<>();
        double xyLength = 0;
        double km = 0;
        // Copied once, so the whole computation uses one unit even if the setter runs meanwhile.
        double unit = distanceMarkerUnitInKM;
        for (List<DBPoint> wgsLine : wgsLines) {
            ArrayList<DBPoint> xyLine = new ArrayList<>(wgsLine.size());
            DBPoint previousWGS = null;
            DBPoint previousXY = null;
            for (DBPoint wgs : wgsLine) {
                // A skipped point does not break the line: the previous points stay set, so the
                // next projectable point joins the last projectable one.
                if (!coordinate.getProjection().isProjectableWGS84(wgs)) continue;
                DBPoint xy = coordinate.xyFromWGS(wgs);
                if (previousWGS != null) {
                    double step = Distance.wgs(previousWGS, wgs);
                    // A marker at each whole unit passed on this step, placed by interpolation.
                    for (double next = (Math.floor(km / unit) + 1) * unit; unit > 0 && next <= km + step; next += unit) {
                        double f = (next - km) / step;
                        result.distanceMarkers.add(new DBPoint(previousXY.x + f * (xy.x - previousXY.x), previousXY.y + f * (xy.y - previousXY.y)));
                    }
                    // km and xyLength grow over the same pieces, so below their ratio converts the
                    // marker unit into map pixels.
                    km += step;
                    xyLength += Distance.euclidean(previousXY, xy);
                }
                xyLine.add(xy);
                previousWGS = wgs;
                previousXY = xy;
            }
            // Lines without a projectable point are left out, so line positions may differ from
            // the input's.
            if (!xyLine.isEmpty()) {
                xyLines.add(xyLine);
                allXY.addAll(xyLine);
            }
        }
        result.xyBoundingBox = coordinate.boundingBox(allXY);
        // Example: 12 km over 6000 map pixels with unit 1 gives 500 pixels per marker.
        result.xyLengthPerMarker = unit > 0 && km > 0 ? xyLength * unit / km : 0;
        result.tiles = new RoutePathTiles[numberOfLevels];
        result.lines = new ArrayList[numberOfLevels];
        for (int level = 0; level < numberOfLevels; level++) {
            // Points closer than one screen pixel at the level's largest scale are dropped.
            double tolerance = (1 << level) / pixelDensity;
            ArrayList<ArrayList<DBPoint>> levelLines = new ArrayList<>(xyLines.size());
            for (ArrayList<DBPoint> line : xyLines) {
                levelLines.add(thin(line, tolerance));
            }
            result.lines[level] = levelLines;
            // The tile side doubles per level, for example 256 map pixels at level 0 and 1024 at
            // level 2.
            result.tiles[level] = new RoutePathTiles(levelLines, (double) tileWidth * (1 << level), pathPaint);
        }
        // Published only after every level is built, so readers never see a half-filled result.
        levels = result;
    }

    /**
     * Keeps the first point and each later point at least tolerance away from the last kept one.
     * Example with tolerance 2 and x = 0, 1, 3, 4: 0 is kept, 1 is dropped, 3 is kept and 4 is
     * kept as the last point.
     */
    private static ArrayList<DBPoint> thin(ArrayList<DBPoint> line, double tolerance) {
        ArrayList<DBPoint> result = new ArrayList<>();
        double toleranceSquared = tolerance * tolerance;
        for (int i = 0; i < line.size(); i++) {
            DBPoint p = line.get(i);
            // The last point is always kept, so a thinned line still ends where it did.
            if (result.isEmpty() || i == line.size() - 1 || Distance.euclideanSquared(result.get(result.size() - 1), p) >= toleranceSquared) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Draws the arrows and distance markers on the unscaled canvas: a map point p lies at
     * ((p.x - deltaLeft) * scale, (p.y - deltaTop) * scale).
     */
    public void drawDirectionArrowsInCanvasAtLevel(Canvas c, double scale, int level, int deltaLeft, int deltaTop) {
        Levels l = levels;
        // Also does nothing before compute() has run.
        if (l == null || level < 0 || level >= l.lines.length) return;
        if (showDirectionArrows) {
            // Arrow half-size is 60% of the line width, but at least 2 points.
            float size = Math.max(pathPaint.getLineWidth() * 0.6f, 2 * pixelDensity);
            Path arrow = new Path();
            // A triangle whose tip points along +x; each arrow rotates it to the direction of its
            // segment.
            arrow.moveTo(size, 0);
            arrow.lineTo(-size, -size);
            arrow.lineTo(-size, size);
            arrow.close();
            overlayPaint.setStyle(Paint.Style.FILL);
            overlayPaint.setColor(Color.WHITE);
            // Example: at level 2 arrows are 320 map pixels apart.
            double spacing = ARROW_SPACING * (1 << level);
            for (ArrayList<DBPoint> line : l.lines[level]) {
                // The first arrow sits half a spacing into each line, and distance is counted per
                // line, so arrows never carry over the gap between lines.
                double nextArrowAt = spacing / 2;
                double walked = 0;
                for (int i = 1; i < line.size(); i++) {
                    DBPoint a = line.get(i - 1), b = line.get(i);
                    double length = Distance.euclidean(a, b);
                    // A long segment can hold several arrows; zero-length segments are skipped,
                    // which also avoids dividing by zero.
                    while (length > 0 && walked + length >= nextArrowAt) {
                        double f = (nextArrowAt - walked) / length;
                        // save and restore keep this arrow's translation and rotation off the rest
                        // of the canvas.
                        c.save();
                        c.translate((float) ((a.x + f * (b.x - a.x) - deltaLeft) * scale), (float) ((a.y + f * (b.y - a.y) - deltaTop) * scale));
                        c.rotate((float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x)));
                        c.drawPath(arrow, overlayPaint);
                        c.restore();
                        nextArrowAt += spacing;
                    }
                    walked += length;
                }
            }
        }
        if (l.xyLengthPerMarker > 0) {
            // Every step-th marker, with step 1, 2, 5, 10, 20 ... so markers stay 40 points apart.
            int step = 1;
            // Example: 100 pixels per marker, scale 0.125 and density 2 give 12.5 screen pixels
            // per step against 80; step goes 1, 2, 5, then 10, where 125 is enough. Step is capped
            // near a million.
            for (int i = 0; l.xyLengthPerMarker * step * scale < 40 * pixelDensity && step < 1000000; i++) {
                step = (i % 3 == 1 ? 5 : 2) * step / (i % 3 == 1 ? 2 : 1);
            }
            float radius = 8 * pixelDensity;
            // Starting at step - 1 makes the first shown marker the step-th unit, and its label i
            // + 1 is that unit count, for example 10, 20, 30.
            for (int i = step - 1; i < l.distanceMarkers.size(); i += step) {
                DBPoint p = l.distanceMarkers.get(i);
                float x = (float) ((p.x - deltaLeft) * scale);
                float y = (float) ((p.y - deltaTop) * scale);
                // The paint is reset for each marker because the ring and the text change its
                // style and colour: a white disc, a ring in the route colour, then a black number
                // lowered by a third of the text size.
                overlayPaint.setStyle(Paint.Style.FILL);
                overlayPaint.setColor(Color.WHITE);
                c.drawCircle(x, y, radius, overlayPaint);
                overlayPaint.setStyle(Paint.Style.STROKE);
                overlayPaint.setStrokeWidth(2 * pixelDensity);
                overlayPaint.setColor(getColor());
                c.drawCircle(x, y, radius, overlayPaint);
                overlayPaint.setStyle(Paint.Style.FILL);
                overlayPaint.setColor(Color.BLACK);
                c.drawText(Integer.toString(i + 1), x, y + overlayPaint.getTextSize() / 3, overlayPaint);
            }
        }
    }
}
