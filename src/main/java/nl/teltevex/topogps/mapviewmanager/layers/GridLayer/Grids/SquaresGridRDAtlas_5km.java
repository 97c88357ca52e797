/*
 * Builds a grid of fixed 5 km cells that shows only when the product of scale and zoom is at most
 * 50. It labels each cell center with its atlas page number and main square, as row then column.
 * It uses the same 40 by 25 km page layout and page table as SquaresGridRDAtlas_1km, so its labels
 * match the first two parts of that grid's labels. There are no line labels.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridLabelPosition;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.tools.DoubleTools;

public class SquaresGridRDAtlas_5km implements Grid {

    private final GridID gridID;

    public SquaresGridRDAtlas_5km(ProjectionID projectionID) {
        this.gridID = new GridID(projectionID, GridType.RD_ATLAS_5KM);
    }

    @Override
    public GridID getGridID() {
        return gridID;
    }

    @Override
    public DBPoint gridWidth(int referenceZoomLevel, double referenceScaleFactor) {
        double gridWidthAtTileZoom = referenceScaleFactor * (1 << referenceZoomLevel);
        // No grid when zoomed out too far
        if (gridWidthAtTileZoom > 50) return null;

        // Products of 50 or less always get 5 km cells.
        return new DBPoint(5000, 5000);
    }

    @Override
    public String xLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSize) {
        return null;
    }

    @Override
    public String yLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSize) {
        return null;
    }

    @Override
    public String centerLabel(DBPoint pageCenterRD, DBPoint pageCenterWGS, DBPoint cellSize) {
        final double deltaX = 20000;
        final double deltaY = 25000;

        // Page column and row of the atlas.
        double pageX = Math.floor((pageCenterRD.x + deltaX) / (deltaX * 2));
        // For example, x 155,000 and y 512,000 give column floor(4.375) = 4 and row ceil(20.48) =
        // 21.
        double pageY = Math.ceil(pageCenterRD.y / deltaY);
        // Shares SquaresGridRDAtlas_1km's table, so page numbers agree between the two grids. In
        // the example, page (4, 21) is number 20.
        Integer atlasNumber = SquaresGridRDAtlas_1km.atlasNumber((int) Math.round(pageX), (int) Math.round(pageY));
        // If no atlas number, we are outside the page definitions.
        if (atlasNumber == null) return null;

        // These are offsets from the page's left and top edges. In the example, dX = 15,000 and dY
        // = 13,000.
        final double dX = pageCenterRD.x + deltaX - (pageX * deltaX * 2);
        final double dY = pageY * deltaY - pageCenterRD.y;

        // Calculate Main Subsquare number.
        final double mainSubSquareX = Math.floor(dX / 5000.0);
        // In the example, the main square is column 3 and row 2, shown one-based as 4 and 3.
        final double mainSubSquareY = Math.floor(dY / 5000.0);

        String strMainSubSquareX = DoubleTools.roundToString(mainSubSquareX + 1, 0);
        String strMainSubSquareY = DoubleTools.roundToString(mainSubSquareY + 1, 0);

        // build label text
        String centerText;

        // The example yields "20 - 34". A single-digit page such as 9 is padded to "09".
        centerText = String.format(Locale.US, "%02d", atlasNumber);
        centerText = String.format(Locale.US, "%s - %s%s",
                centerText, strMainSubSquareY, strMainSubSquareX);

        return centerText;
    }

    @Override
    public GridLabelPosition labelPosition(double referenceScaleFactor) {
        // Text is placed in each cell's center.
        return GridLabelPosition.CENTER;
    }


    @Override
    public boolean shouldDrawLabel(DBRect dBRect, Coordinate coordinate) {
        // Labels are drawn for every view rect.
        return true;
    }
}
