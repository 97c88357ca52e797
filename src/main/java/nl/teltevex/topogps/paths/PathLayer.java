/*
 * Draws route paths on a tiled map layer. It holds a list of route paths plus three single slots:
 * plan, record and drawing. Each setter invalidates the layer so the base class redraws. drawLayer
 * paints the list first, then plan, record and drawing, so each later one lands on top. For each
 * path, drawRoutePath takes its tiles for the current level, skips the path when no visible tile
 * holds a piece of it, and otherwise draws those pieces, sometimes inside a translucent layer,
 * followed by direction arrows.
 */
package nl.teltevex.topogps.paths;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

import com.qozix.tileview.detail.DetailManager;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.layers.BaseDrawableTilesLayer;
import nl.teltevex.topogps.route.RoutePath;
import nl.teltevex.topogps.route.RoutePathTiles;

public class PathLayer extends BaseDrawableTilesLayer
{

    private RoutePath recordPath;
    private RoutePath planPath;
    private RoutePath drawingPath;
    private ArrayList<RoutePath> routePaths;

    /**
     * When false, paths are drawn opaque even if their alpha is below 255.
     */
    private boolean allowTransparantDrawing = true;

    public PathLayer(
            Context context,
            DetailManager detailManager,
            int tileSize)
    {
        super(context,detailManager,tileSize);
        routePaths = new ArrayList<>();
    }

    public void setAllowTransparantDrawing(boolean allowTransparantDrawing)
    {
        this.allowTransparantDrawing = allowTransparantDrawing;
    }

    public boolean getAllowTransparentDrawing()
    {
        return this.allowTransparantDrawing;
    }

    public void setRecordPath(RoutePath recordPath)
    {
        this.recordPath = recordPath;
        invalidate();
    }

    public void setPlanPath(RoutePath planPath)
    {
        this.planPath = planPath;
        invalidate();
    }

    public void setDrawingPath(RoutePath drawingPath)
    {
        this.drawingPath = drawingPath;
        invalidate();
    }

    public void addRoutePath(RoutePath routePath)
    {
        routePaths.add(routePath);
        invalidate();
    }

    public void removePath(RoutePath routePath)
    {
        routePaths.remove(routePath);
        invalidate();
    }

    @Override
    public void clear()
    {
        // Only the list is emptied; the plan, record and drawing slots keep their paths and are
        // still drawn.
        routePaths.clear();
        invalidate();
    }


    @Override
    protected void drawLayer(Canvas c, int level, double scale)
    {
        for (RoutePath routePath : routePaths)
        {
            drawRoutePath (routePath,c,level,scale);
        }
        // Reading the field once into a local keeps the null check and the draw on the same
        // reference even if a setter replaces it in between.
        RoutePath planPath = this.planPath;
        if (planPath != null)
        {
            drawRoutePath (planPath,c,level,scale);
        }

        RoutePath recordPath = this.recordPath;
        if (recordPath != null)
        {
            drawRoutePath (recordPath,c,level,scale);
        }

        RoutePath drawingPath = this.drawingPath;
        if (drawingPath != null)
        {
            drawRoutePath (drawingPath,c,level,scale);
        }
    }

    /**
     * Returns true at the first visible tile that has a piece of this path; returns false when
     * none does, including when visibleTiles is empty.
     */
    private boolean shouldDrawRoutePath (RoutePathTiles routePathTiles)
    {
        for (ColRowPair colRowPair : visibleTiles)
        {
            PathTile pathTile = routePathTiles.getPathTile(colRowPair);
            if (pathTile != null)
            {
                return true;
            }
        }
        return false;
    }

    private void drawRoutePath (RoutePath routePath, Canvas c, int level, double scale)
    {
        // A path with no tiles at this level has nothing to draw at this zoom.
        RoutePathTiles routePathTiles = routePath.getRoutePathTiles(level);
        if (routePathTiles == null)
            return;

        if (shouldDrawRoutePath(routePathTiles) == false)
            return;

        // This save pairs with the final restore; the saveLayerAlpha below pushes a second entry
        // that the inner restore pops, compositing the layer with its alpha.
        c.save();
        int alpha = routePath.getAlpha();
        int w = c.getWidth();
        int h = c.getHeight();
        boolean restoreLayer = false;
        // For example, alpha 128 at level 5 before Lollipop becomes 255, so no offscreen layer is
        // made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                level > 3)
        {
            //disable alpha on pre lollipop devices at higher zoom levels
            alpha = 255;
        }
        // A translucent path is drawn into one offscreen layer at the given alpha, so its
        // overlapping pieces blend as a single stroke.
        if (alpha < 255 && allowTransparantDrawing)
        {
            restoreLayer = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                // 4: alpha layer save flag
                c.saveLayerAlpha(0, 0, w, h, alpha, 4);
            }
            else
            {
                // Null bounds: the whole clip, since the layer's own origin may lie far off the canvas.
                c.saveLayerAlpha(null, alpha);
            }
        }

        int deltaLeft = getHorizontalOffset();
        int deltaTop = getVerticalOffset();
        // The scale is applied after the save so the last restore undoes it; pieces also get scale
        // and the offsets to size strokes and place themselves.
        c.scale((float) scale, (float) scale);
        for(ColRowPair colRowPair : visibleTiles)
        {
            PathTile pathTile = routePathTiles.getPathTile(colRowPair);
            if (pathTile != null)
            {
                pathTile.drawInCanvas(c, scale, deltaLeft, deltaTop);
            }
        }
        if (restoreLayer)
        {
            c.restore();
        }
        c.restore();
        // Arrows come after both restores, so they use the unscaled canvas and no layer alpha.
        routePath.drawDirectionArrowsInCanvasAtLevel(c,scale,level,deltaLeft,deltaTop);
    }
}
