/*
 * Draws a grid of purchase tiles over the map, each the map tile size times 2^base level in
 * level-0 pixels, and turns taps into selection toggles. Three tables drive it. forSaleTable, from
 * the manager, holds what can be bought. The map access's tile access table holds what is bought.
 * selectedTable, owned by this layer, holds the user's picks. Every selection change calls
 * invalidate so the next draw shows it.
 */
package nl.teltevex.topogps.mapviewmanager.layers.purchase;

import android.graphics.Canvas;
import android.graphics.Paint;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.layers.BaseDrawableLayer;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;

/**
 * The for-sale tiles of a tile-buy map at its pay-per-tile base level, drawn up to the map's
 * maxPurchaseLayerLevel: bought ones green, selected ones orange, the others grey. Taps select and
 * deselect tiles that are for sale and not bought.
 */
public class TilePurchaseLayer extends BaseDrawableLayer {
    private final BaseMap map;
    private final BaseMapAccess mapAccess;
    private final BoughtTable forSaleTable;
    private final BoughtTable selectedTable;
    /**
     * The colours are ARGB: translucent black for tiles for sale, translucent green for bought
     * tiles, and a more opaque orange for selected ones.
     */
    private final Paint forSalePaint = paint(0x40000000), boughtPaint = paint(0x5000a000), selectedPaint = paint(0x80ff8800);

    public TilePurchaseLayer(MapView mapView, BoughtTable forSaleTable, BaseMapAccess mapAccess) {
        super(mapView.getContext(), mapView.getDetailManager(), mapView.getPixelDensity(), mapView.getMap().getLayerParameters().tileWidth);
        this.map = mapView.getMap();
        this.mapAccess = mapAccess;
        this.forSaleTable = forSaleTable;
        // Uses the same map and base level as forSaleTable, so a col and row name the same tile in
        // both tables.
        this.selectedTable = new BoughtTable(map.getMapID(), forSaleTable.getBaseLevel());
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    public BoughtTable getSelectedTable() {
        return selectedTable;
    }

    public void clearSelectedTable() {
        selectedTable.resetTable();
        invalidate();
    }

    /** Selects or deselects the for-sale, unbought tile under the map point (XY); false when there is none. */
    public boolean toggleTileAtXY(DBPoint xy) {
        int baseLevel = forSaleTable.getBaseLevel();
        // Map points are in level-0 pixels. With tiles 256 wide and base level 3, a purchase tile
        // spans 2048 pixels, so x = 5000 gives col 2; floor puts x = -1 in col -1, not 0.
        int col = (int) Math.floor(xy.x / ((double) tileWidth * (1 << baseLevel)));
        int row = (int) Math.floor(xy.y / ((double) map.getLayerParameters().tileHeight * (1 << baseLevel)));
        // A selected tile that has since been bought can no longer be deselected here.
        if (!forSaleTable.isSwitchedOn(col, row) || isBought(col, row)) return false;
        selectedTable.setSwitchedOn(col, row, !selectedTable.isSwitchedOn(col, row));
        invalidate();
        return true;
    }

    private boolean isBought(int col, int row) {
        TileAccessTable accessTable = mapAccess.tileAccessTable(map.getMapID());
        // With no tile access table, every tile counts as bought, so it is drawn green and cannot
        // be selected.
        return accessTable == null || accessTable.hasAccessToTile(col, row, forSaleTable.getBaseLevel());
    }

    @Override
    protected void drawLayer(Canvas canvas, DBRect drawingRect, int zoomLevel, double scale, float layerRotationAngle) {
        // At zoom levels above maxPurchaseLayerLevel, nothing is drawn.
        if (zoomLevel > map.maxPurchaseLayerLevel) return;
        double width = (double) tileWidth * (1 << forSaleTable.getBaseLevel());
        double height = (double) map.getLayerParameters().tileHeight * (1 << forSaleTable.getBaseLevel());
        // Both loops include their end values, so every purchase tile that touches drawingRect is
        // visited.
        for (int col = (int) Math.floor(drawingRect.left / width); col <= Math.floor(drawingRect.right / width); col++) {
            for (int row = (int) Math.floor(drawingRect.top / height); row <= Math.floor(drawingRect.bottom / height); row++) {
                if (!forSaleTable.isSwitchedOn(col, row)) continue;
                // Bought takes precedence over selected, and selected over for sale.
                Paint paint = isBought(col, row) ? boughtPaint : selectedTable.isSwitchedOn(col, row) ? selectedPaint : forSalePaint;
                // Subtracting the layer offsets and then scaling turns level-0 pixels into canvas
                // positions; the -1 on right and bottom leaves a one-pixel gap between
                // neighbouring tiles.
                canvas.drawRect((float) ((col * width - horizontalOffset) * scale), (float) ((row * height - verticalOffset) * scale),
                        (float) (((col + 1) * width - horizontalOffset) * scale - 1), (float) (((row + 1) * height - verticalOffset) * scale - 1), paint);
            }
        }
    }
}
