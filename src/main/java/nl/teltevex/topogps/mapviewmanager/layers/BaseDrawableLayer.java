/*
 * Base view for a map overlay that draws itself on a canvas clipped to the map's current viewport.
 * Subclasses supply drawLayer. onDraw records the scale, pads the viewport by 50 pixels, and clips
 * to that area shifted by the layer offsets. It then passes the padded viewport divided by scale
 * as the drawing box. didChangeBounds compares the live scale and viewport with the values kept
 * from the last draw. It invalidates only when the scale changed or the view left the padded area,
 * so small pans reuse the previous drawing.
 */
package nl.teltevex.topogps.mapviewmanager.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.qozix.tileview.detail.DetailManager;

import nl.teltevex.topogps.layouts.StaticLayout;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;

public abstract class BaseDrawableLayer extends StaticLayout
{
    protected int                   horizontalOffset;
    protected int                   verticalOffset;

    protected boolean               shouldDraw              = true;

    /**
     * Scale seen at the last onDraw. Because it starts at zero, the first comparison in
     * shouldUpdateDrawing differs for any nonzero scale.
     */
    protected double                currentScale            = 0f;
    /**
     * Viewport grown by 50 pixels per side. The same Rect is updated in place on each recompute
     * rather than reallocated.
     */
    protected final Rect            currentViewPort         = new Rect();
    protected final int             tileWidth;
    protected final float           pixelDensity;
    protected final DetailManager   detailManager;
    protected final DBRect          xyBoundingBox           = new DBRect();
    protected float                 layerRotationAngle;

    public BaseDrawableLayer(final Context context, final DetailManager detailManager, final float pixelDensity, final int tileWidth)
    {
        super(context);
        horizontalOffset    = 0;
        verticalOffset      = 0;
        layerRotationAngle  = 0.0f;

        this.tileWidth = tileWidth;
        this.detailManager = detailManager;
        this.pixelDensity = pixelDensity;
        setWillNotDraw(false);
    }

    /**
     * Offsets are only stored here; they take effect at the next onDraw, because no invalidate is
     * issued.
     */
    public void setOffsets(final int horizontalOffset, final int verticalOffset)
    {
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }

    /**
     * Final, so every subclass keeps the same check-then-redraw order; subclasses change behaviour
     * through shouldUpdateDrawing and prepareForDrawing instead.
     */
    public final void didChangeBounds()
    {
        if(this.shouldUpdateDrawing())
        {
            this.prepareForDrawing();
        }
    }

    protected void prepareForDrawing()
    {
        this.updateCurrentViewPort();
        this.updateXYBoundingBox();
        invalidate();
    }

    /**
     * Stored only; the angle reaches drawLayer at the next onDraw, since nothing is invalidated
     * here.
     */
    public void setLayerRotationAngle(final float layerRotationAngle)
    {
        this.layerRotationAngle = layerRotationAngle;
    }

    protected boolean shouldUpdateDrawing()
    {
        if(!this.shouldDraw)
        {
            return false;
        }

        if(detailManager.getScale() != this.currentScale)
        {
            return true;
        }

        final Rect drawingRect = detailManager.getViewport();
        // Example: a recorded view of 100 to 500 pads to 50 to 550. A new view of 120 to 520 still
        // fits, so this returns false and nothing redraws. A view of 30 to 430 does not fit, so it
        // returns true.
        return !this.currentViewPort.contains(drawingRect);
    }

    protected void updateCurrentViewPort()
    {
        final Rect drawingRect = detailManager.getViewport();
        // Example: a viewport left of 100 and right of 500 becomes 50 and 550.
        final int extraPadding = 50;
        currentViewPort.left = drawingRect.left - extraPadding;
        currentViewPort.right = drawingRect.right + extraPadding;
        currentViewPort.top = drawingRect.top - extraPadding;
        currentViewPort.bottom = drawingRect.bottom + extraPadding;
    }

    protected void updateXYBoundingBox()
    {
        // Reads the live scale, which can differ from the recorded currentScale. Example: a padded
        // left of 50 at scale 2 gives 25.
        double currentScale = detailManager.getScale();
        this.xyBoundingBox.left         = this.currentViewPort.left / currentScale;
        this.xyBoundingBox.right        = this.currentViewPort.right / currentScale;
        this.xyBoundingBox.top          = this.currentViewPort.top / currentScale;
        this.xyBoundingBox.bottom       = this.currentViewPort.bottom / currentScale;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(this.shouldDraw)
        {
            this.currentScale = detailManager.getScale();
            this.updateCurrentViewPort();

            // canvas.restore comes after the catch, so this save is matched even when drawLayer
            // throws.
            canvas.save();
            try
            {
                double scale = detailManager.getScale();
                int zoomLevel = detailManager.getCurrentDetailLevel().getZoomLevel();
                // Offsets are in unscaled units, so they are multiplied by scale. An offset of 10
                // at scale 2 shifts the clip by 20 pixels.
                int left = this.currentViewPort.left - (int) (this.horizontalOffset * scale);
                int top = this.currentViewPort.top - (int) (this.verticalOffset * scale);
                int right = this.currentViewPort.right - (int) (this.horizontalOffset * scale);
                int bottom = this.currentViewPort.bottom - (int) (this.verticalOffset * scale);
                canvas.clipRect(left, top, right, bottom);

                updateXYBoundingBox();
                drawLayer(canvas, this.xyBoundingBox, zoomLevel, scale, this.layerRotationAngle);
            }
            catch (Exception e)
            {
                // Exceptions from the subclass draw are printed and swallowed, so a failing layer
                // leaves a partial drawing instead of breaking the draw pass.
                e.printStackTrace();
            }
            canvas.restore();
        }
    }

    abstract protected void drawLayer(final Canvas canvas, final DBRect drawingRect, final int zoomLevel, final double scale, final float layerRotationAngle);
}
