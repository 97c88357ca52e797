/*
 * Owns the two anti-aliased Paint objects used to draw a path and keeps their colour in step. The
 * getters return these same objects, not copies. A later setColor or setLineWidth therefore also
 * changes the Paint that any drawing code already holds. The stored width lets callers read the
 * line width back without asking the Paint for it.
 */
package nl.teltevex.topogps.paths;

import android.graphics.Paint;

/**
 * The paints of one path: an opaque round-capped line and the filled circles at its joints. The
 * colour's alpha is not used here; the path layer applies it to the whole path at once.
 */
public class PathPaint {
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint connectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineWidth;

    public PathPaint(int color, float lineWidthInPixels) {
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        connectorPaint.setStyle(Paint.Style.FILL);
        setColor(color);
        setLineWidth(lineWidthInPixels);
    }

    public void setColor(int color) {
        // ORing in 0xFF000000 forces full opacity, e.g. 0x80FF0000 becomes 0xFFFF0000.
        pathPaint.setColor(color | 0xFF000000);
        connectorPaint.setColor(color | 0xFF000000);
    }

    public void setLineWidth(float lineWidthInPixels) {
        this.lineWidth = lineWidthInPixels;
        // Only the line paint gets the stroke width; the connector paint only fills, so it has no
        // width of its own.
        pathPaint.setStrokeWidth(lineWidthInPixels);
    }

    public Paint getPathPaint() {
        return pathPaint;
    }

    public Paint getConnectorPaint() {
        return connectorPaint;
    }

    /** Line width in screen pixels. */
    public float getLineWidth() {
        return lineWidth;
    }
}
