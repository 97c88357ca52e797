/*
 * Draws the base map's raster tiles. For each tile the superclass lists in visibleTiles, it asks
 * the loadedBitmaps mapper for a bitmap and scales that bitmap into the tile's rectangle on the
 * canvas. Tiles that are not loaded yet are skipped. The superclass supplies the tile width, the
 * visible tiles and the offsets; this class adds only the drawing.
 */
package nl.teltevex.topogps.mapviewmanager.mapview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import nl.teltevex.topogps.mapviewmanager.layers.BaseDrawableTilesLayer;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.paths.ColRowPair;
import nl.teltevex.topogps.tools.functional.Mapper;

/** The base map's tiles: draws the loaded bitmap of each visible tile of the current level in place. */
public class TileLayer extends BaseDrawableTilesLayer {

    private final BaseMap map;
    private final Mapper<Tile, Bitmap> loadedBitmaps;
    /**
     * Bitmap filtering smooths tiles that are stretched or shrunk by the scale.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused for every tile instead of a new rectangle per tile.
     */
    private final RectF destination = new RectF();

    /** loadedBitmaps gives a tile's bitmap, or null while it is not loaded. */
    public TileLayer(MapView mapView, Mapper<Tile, Bitmap> loadedBitmaps) {
        super(mapView.getContext(), mapView.detailManager, mapView.getMap().getLayerParameters().tileWidth);
        this.map = mapView.getMap();
        this.loadedBitmaps = loadedBitmaps;
    }

    @Override
    protected void drawLayer(Canvas canvas, int zoomLevel, double scale) {
        // A tile of level n spans 2^n level-0 tiles; the layer draws at (xy - offset) * scale.
        double width = (double) tileWidth * (1 << zoomLevel) * scale;
        // Example: tileHeight 256, zoomLevel 2 and scale 0.25 give 256 * 4 * 0.25 = 256 pixels per
        // tile on screen.
        double height = (double) map.getLayerParameters().tileHeight * (1 << zoomLevel) * scale;
        double left0 = -getHorizontalOffset() * scale, top0 = -getVerticalOffset() * scale;
        for (ColRowPair colRow : visibleTiles) {
            // A new Tile with a null version serves as the lookup key; Tile's equals and hashCode
            // ignore the version, so the null does not stop it from matching a tile whose version
            // is known.
            Bitmap bitmap = loadedBitmaps.map(new Tile(colRow.col, colRow.row, zoomLevel, null, map));
            if (bitmap == null) continue;
            // Each edge is computed from its own index, so the right edge of one column is the
            // same value as the left edge of the next, and neighbouring tiles meet without gaps.
            destination.set((float) (left0 + colRow.col * width), (float) (top0 + colRow.row * height),
                    (float) (left0 + (colRow.col + 1) * width), (float) (top0 + (colRow.row + 1) * height));
            canvas.drawBitmap(bitmap, null, destination, paint);
        }
    }
}
