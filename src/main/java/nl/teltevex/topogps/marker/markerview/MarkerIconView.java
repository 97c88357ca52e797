/*
 * A custom View that draws one marker icon: the kind picks a path, the fill and stroke paints give
 * its colours, and the stroke width scales with pixel density. It also carries the marker's
 * identifier, its manager ID and its map point, so code that holds only the view can trace it
 * back. Every draw reads the parent MarkerLayout's scale, so whether the icon shows is decided
 * each time it is redrawn rather than stored.
 */
package nl.teltevex.topogps.marker.markerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import nl.teltevex.topogps.layouts.MarkerLayout;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.marker.MarkerIcon;

/**
 * A marker's icon: one plain shape per kind (circle for waypoints, square for route waypoints,
 * diamond for search results), filled and outlined in the icon's colours. It is not drawn while
 * the map's scale is below the marker's minimum scale.
 */
public class MarkerIconView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private MarkerIcon.Kind kind = MarkerIcon.Kind.WAYPOINT;
    private double minimumScale = 0;
    private int markerIdentifier;
    private int markerManagerID;
    private DBPoint xy;

    public MarkerIconView(Context context, float pixelDensity) {
        super(context);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Example: at density 2 the outline is 3 pixels wide.
        strokePaint.setStrokeWidth(1.5f * pixelDensity);
    }

    /**
     * With redraw false the view keeps its old look until something else invalidates it, so
     * several changes can share one redraw.
     */
    public void setFillColor(int fillColor, boolean redraw) {
        fillPaint.setColor(fillColor);
        if (redraw) invalidate();
    }

    public void setStrokeColor(int strokeColor, boolean redraw) {
        strokePaint.setColor(strokeColor);
        if (redraw) invalidate();
    }

    /**
     * Changing the kind always redraws, unlike the colour setters.
     */
    public void setKind(MarkerIcon.Kind kind) {
        this.kind = kind;
        invalidate();
    }

    /**
     * Takes effect only at the next draw, since this setter does not invalidate.
     */
    public void setMinimumScale(double minimumScale) { this.minimumScale = minimumScale; }

    public int getMarkerIdentifier() { return markerIdentifier; }

    public void setMarkerIdentifier(int markerIdentifier) { this.markerIdentifier = markerIdentifier; }

    public int getMarkerManagerID() { return markerManagerID; }

    public void setMarkerManagerID(int markerManagerID) { this.markerManagerID = markerManagerID; }

    public DBPoint get_xy() { return xy; }

    public void set_xy(DBPoint xy) { this.xy = xy; }

    @Override
    protected void onDraw(Canvas canvas) {
        // Outside a MarkerLayout there is no scale to compare with, so the icon is always drawn
        // there.
        if (getParent() instanceof MarkerLayout && ((MarkerLayout) getParent()).getScale() < minimumScale) {
            return;
        }
        // The stroke straddles the path, so insetting by half its width keeps the outline inside
        // the view. Example: a 40 px view with a 3 px stroke gives edges at 1.5 and 38.5.
        float inset = strokePaint.getStrokeWidth() / 2f;
        float left = inset, top = inset, right = getWidth() - inset, bottom = getHeight() - inset;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The one Path is reused on every draw, so it must be cleared before each shape is added.
        path.reset();
        switch (kind) {
            case ROUTE_WAYPOINT:
                path.addRect(left, top, right, bottom, Path.Direction.CW);
                break;
            case SEARCH_RESULT:
                path.moveTo(cx, top);
                path.lineTo(right, cy);
                path.lineTo(cx, bottom);
                path.lineTo(left, cy);
                path.close();
                break;
            // WAYPOINT and any kind not listed get a circle; its radius comes from the smaller
            // side, so a view that is not square still shows a round icon.
            default:
                path.addCircle(cx, cy, Math.min(right - left, bottom - top) / 2f, Path.Direction.CW);
        }
        // The fill is drawn first and the outline over it, so the whole stroke stays visible.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }
}
