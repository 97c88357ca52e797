/*
 * Builds a grid of fixed 1 km cells that appears only when zoomed in, labelled in the cell center
 * with an atlas position. The page layout is 40 km columns and 25 km rows. atlasNumber maps a page
 * column and row to a page number, and each page splits into 5 km main squares and 1 km
 * subsquares. centerLabel joins the page number, main square and subsquare, each square as row
 * then column. There are no line labels. atlasNumber is public and static so
 * SquaresGridRDAtlas_5km can share the page table.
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
import nl.teltevex.topogps.tools.IntTools;

public class SquaresGridRDAtlas_1km implements Grid {

    private final GridID gridID;

    public SquaresGridRDAtlas_1km(ProjectionID projectionID) {
        this.gridID = new GridID(projectionID, GridType.RD_ATLAS_1KM);
    }

    @Override
    public GridID getGridID() {
        return gridID;
    }

    @Override
    public DBPoint gridWidth(int referenceZoomLevel, double referenceScaleFactor) {
        double gridWidthAtTileZoom = referenceScaleFactor * (1 << referenceZoomLevel);

        // Products above 10 give null, so no grid is offered.
        if (gridWidthAtTileZoom > 10) return null;

        return new DBPoint(1000, 1000);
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
        // Column edges sit at odd multiples of 20 km, and rows count up by 25 km using ceil. For
        // example, x 155,000 gives floor(4.375) = 4, and y 512,000 gives ceil(20.48) = 21, so page
        // (4, 21) is number 20.
        double pageY = Math.ceil(pageCenterRD.y / deltaY);

        // Get Standard Atlas number.
        Integer atlasNumber = atlasNumber((int) Math.round(pageX), (int) Math.round(pageY));
        // If no atlas number, we are outside the page definitions.
        if (atlasNumber == null) return null;

        // dX is metres from the page's left edge, in 0..40,000. dY is metres down from the page's
        // top edge, in 0..25,000. In the example, dX = 175,000 - 160,000 = 15,000 and dY = 525,000
        // - 512,000 = 13,000.
        final double dX = pageCenterRD.x + deltaX - (pageX * deltaX * 2);
        final double dY = pageY * deltaY - pageCenterRD.y;

        // Calculate Main Subsquare number.
        final double mainSubSquareX = Math.floor(dX / 5000.0);
        // Main squares are 5 km, so there are 8 columns and 5 rows. In the example, dX gives 3 and
        // dY gives 2, shown one-based as 4 and 3.
        final double mainSubSquareY = Math.floor(dY / 5000.0);

        String strMainSubSquareX = DoubleTools.roundToString(mainSubSquareX + 1, 0);
        String strMainSubSquareY = DoubleTools.roundToString(mainSubSquareY + 1, 0);

        // calculate Subsubsquare number
        final double subSubSquareX = Math.floor((dX - (mainSubSquareX * 5000)) / 1000.0);
        // The offset inside the main square picks a 1 km subsquare. In the example, (15,000 -
        // 15,000)/1000 = 0 and (13,000 - 10,000)/1000 = 3, shown as 1 and 4.
        final double subSubSquareY = Math.floor((dY - (mainSubSquareY * 5000)) / 1000.0);

        String strSubSubSquareX = DoubleTools.roundToString(subSubSquareX + 1, 0);
        String strSubSubSquareY = DoubleTools.roundToString(subSubSquareY + 1, 0);

        // build label text
        String centerText;

        // The page number is zero-padded to two digits. The example yields "20 - 34 - 41": page,
        // then main row and column, then subsquare row and column.
        centerText = String.format(Locale.US, "%02d", atlasNumber);
        centerText = String.format(Locale.US, "%s - %s%s - %s%s",
                centerText, strMainSubSquareY, strMainSubSquareX, strSubSubSquareY, strSubSubSquareX);

        return centerText;
    }

    @Override
    public GridLabelPosition labelPosition(double referenceScaleFactor) {
        return GridLabelPosition.CENTER;
    }

    /**
     * Numbers pages row by row from Y 25 downward, left to right. Each row's offset continues the
     * count, so the listed cells take 1 through 62 with no gaps or repeats. For example, (4, 25)
     * gives 1, (6, 25) gives 3, and (3, 24) gives 4. Any other column and row pair gives null.
     */
    public static Integer atlasNumber(int X, int Y) {
        if (IntTools.inClosedRange(X, 4, 6) && Y == 25) return (X - 3);
        if (IntTools.inClosedRange(X, 3, 7) && Y == 24) return (X + 1);
        if (IntTools.inClosedRange(X, 3, 7) && Y == 23) return (X + 6);
        if (IntTools.inClosedRange(X, 3, 7) && Y == 22) return (X + 11);
        if (IntTools.inClosedRange(X, 3, 7) && Y == 21) return (X + 16);

        if (IntTools.inClosedRange(X, 2, 7) && Y == 20) return (X + 22);
        if (IntTools.inClosedRange(X, 2, 7) && Y == 19) return (X + 28);

        if (IntTools.inClosedRange(X, 1, 6) && Y == 18) return (X + 35);
        if (IntTools.inClosedRange(X, 1, 5) && Y == 17) return (X + 41);

        if (IntTools.inClosedRange(X, 0, 5) && Y == 16) return (X + 47);
        if (IntTools.inClosedRange(X, 0, 5) && Y == 15) return (X + 53);

        if (IntTools.inClosedRange(X, 4, 5) && Y == 14) return (X + 55);
        if (IntTools.inClosedRange(X, 4, 5) && Y == 13) return (X + 57);

        return null;
    }

    @Override
    public boolean shouldDrawLabel(DBRect dBRect, Coordinate coordinate) {
        // Labels are drawn for every view rect.
        return true;
    }
}
