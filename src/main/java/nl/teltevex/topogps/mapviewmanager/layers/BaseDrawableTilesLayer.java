/*
 * Base view for a map overlay drawn per tile. On each draw it works out which tile columns and
 * rows cover the map viewport grown by 100 pixels, stores them in visibleTiles, and lets the
 * subclass drawLayer render them. didChangeBounds recomputes the covering tiles from the live
 * scale and viewport. It invalidates when no list exists yet or when a covering tile is missing
 * from the stored list. setShouldDraw switches drawing off, and while it is off the stored list is
 * left unchanged.
 */
package nl.teltevex.topogps.mapviewmanager.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.qozix.tileview.detail.DetailManager;

import java.util.ArrayList;

import nl.teltevex.topogps.layouts.StaticLayout;
import nl.teltevex.topogps.paths.ColRowPair;

public abstract class BaseDrawableTilesLayer extends StaticLayout
{
    protected int tileWidth;
    /**
     * Tiles computed at the last draw. It stays null until the first onDraw with drawing on, and a
     * null list makes haveVisibleTilesChanged report a change.
     */
    protected ArrayList<ColRowPair> visibleTiles;
    private int startCol;
    private int startRow;
    private int endCol;
    private int endRow;
    private final DetailManager detailManager;
    private boolean shouldDraw = true;
    private Rect viewport = new Rect();
    private Rect computedViewport = new Rect();
    private int padding = 100;

    public BaseDrawableTilesLayer(final Context context, final DetailManager detailManager, final int tileWidth)
    {
        super(context);
        this.setWillNotDraw(false);

        this.detailManager = detailManager;
        this.tileWidth = tileWidth;
    }

    public int getHorizontalOffset()
    {
        return detailManager.getHorizontalOffset();
    }

    public int getVerticalOffset()
    {
        return detailManager.getVerticalOffset();
    }

    public void updateViewport(int x, int y, int width, int height)
    {
    }

    private void updateComputedViewport()
    {
        computedViewport.set(viewport);
        computedViewport.top -= this.padding;
        computedViewport.left -= this.padding;
        computedViewport.bottom += this.padding;
        computedViewport.right += this.padding;
    }

    public Rect getComputedViewport()
    {
        // Returns the live Rect itself, which is overwritten whenever the viewport is recomputed.
        return computedViewport;
    }

    public void didChangeBounds()
    {
        if(haveVisibleTilesChanged())
        {
            invalidate();
        }
    }

    public boolean haveVisibleTilesChanged()
    {
        if(visibleTiles == null)
        {
            return true;
        }
        double scale = detailManager.getScale();
        int zoomLevel = detailManager.getCurrentDetailLevel().getZoomLevel();
        // Points the field at the Rect returned by the detail manager; the padded copy is made
        // separately in computedViewport.
        viewport = detailManager.getViewport();
        this.updateComputedViewport();

        this.computeColRowBounds(zoomLevel, scale);
        // Ends are exclusive. The check is one-directional: contains matches tiles by ColRowPair
        // equals, so only a tile needed now but not stored reports a change. Stored tiles that are
        // no longer needed do not.
        for(int col = this.startCol; col < this.endCol; col++)
        {
            for(int row = this.startRow; row < this.endRow; row++)
            {
                if(!visibleTiles.contains(new ColRowPair(col, row)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void clear()
    {
        invalidate();
    }

    protected abstract void drawLayer(final Canvas canvas, final int zoomLevel, final double scale);

    public void setShouldDraw(boolean shouldDraw)
    {
        this.shouldDraw = shouldDraw;
        // Invalidates so that switching drawing on or off shows at the next draw.
        this.invalidate();
    }

    private void computeColRowBounds(int zoomLevel, double scale)
    {
        int tileCount = 1 << zoomLevel;
        // Example: tileWidth 256, zoom level 1 and scale 0.5 give 256 pixels per column. A
        // computed viewport from -100 to 600 then yields startCol -1 and endCol 3, so the columns
        // are -1, 0, 1 and 2.
        double tileWidthZoom = tileWidth * tileCount * scale;

        this.startRow = (int) Math.floor((this.computedViewport.top + 0.0d) / tileWidthZoom);
        this.endRow = (int) Math.ceil((this.computedViewport.bottom + 0.0d) / tileWidthZoom);
        this.startCol = (int) Math.floor((this.computedViewport.left + 0.0d) / tileWidthZoom);
        this.endCol = (int) Math.ceil((this.computedViewport.right + 0.0d) / tileWidthZoom);
    }

    private void generateVisibleTiles(int zoomLevel, double scale)
    {
        computeColRowBounds(zoomLevel, scale);
        // Ends are exclusive, so the example above gives 4 columns; with 3 rows the list is
        // presized for 12 entries.
        int capacity = (this.endCol - this.startCol) * (this.endRow - this.startRow);
        visibleTiles = new ArrayList<>(capacity);

        for(int col = this.startCol; col < this.endCol; col++)
        {
            for(int row = this.startRow; row < this.endRow; row++)
            {
                visibleTiles.add(new ColRowPair(col, row));
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if(this.shouldDraw)
        {
            try
            {
                double scale = detailManager.getScale();
                int zoomLevel = detailManager.getCurrentDetailLevel().getZoomLevel();
                this.viewport = detailManager.getViewport();
                this.updateComputedViewport();

                // Rebuilt on every draw, so drawLayer and later change checks both see this
                // frame's tiles.
                generateVisibleTiles(zoomLevel, scale);

                this.drawLayer(canvas, zoomLevel, scale);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        super.onDraw(canvas);
    }

}
