/*
 * Builds a metre-based grid with square cells of 1, 10 or 100 km, chosen by zoom and scale. Line
 * labels give whole kilometres. shouldDrawLabel converts the view to WGS and allows labels only
 * when both corners fall in the same 3-wide band, offset by 1.5, on the y axis.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSRect;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridLabelPosition;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.tools.DoubleTools;

public class GK3Grid implements Grid {

    private final GridID gridID;

    public GK3Grid(ProjectionID projectionID) {
        this.gridID = new GridID(projectionID, GridType.STANDARD);
    }

    @Override
    public GridID getGridID() {
        return gridID;
    }

    @Override
    public DBPoint gridWidth(int referenceZoomLevel, double referenceScaleFactor) {
        double gridWidthAtTileZoom = referenceScaleFactor * (1 << referenceZoomLevel);

        // Rounds the product down to a power of ten and keeps it within 1..100. For example, 450
        // gives log10 of about 2.65, floor 2, so 100 and 100 km cells. A product of 0.5 gives 0.1,
        // raised to 1, so 1000 m cells.
        double power = Math.floor(Math.log10(gridWidthAtTileZoom));
        power = DoubleTools.bound(Math.pow(10, power), 1, 100);
        double gridWidth = 1000 * power;

        return new DBPoint(gridWidth, gridWidth);
    }

    @Override
    public String xLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSize) {
        // Converts metres to rounded kilometres. For example, 2,534,600 becomes 2535.
        double value = Math.round(0.001 * startCell.x);
        return String.format(Locale.US, "%.0f", value);
    }

    @Override
    public String yLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSize) {
        // Same metre-to-kilometre rounding as xLabel, applied to y.
        double value = Math.round(0.001 * startCell.y);
        return String.format(Locale.US, "%.0f", value);
    }

    @Override
    public String centerLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSize) {
        return null;
    }

    @Override
    public GridLabelPosition labelPosition(double referenceScaleFactor) {
        return GridLabelPosition.LINE;
    }


    @Override
    public boolean shouldDrawLabel(DBRect rect, Coordinate coordinate) {
        // The view rect is converted to WGS, and only the y of its two corners is compared.
        WGSRect wgsRect = coordinate.xyRect2wgsRect(rect);
        DBPoint llWGS = wgsRect.getTopLeft();
        DBPoint ruWGS = wgsRect.getBottomRight();


        // Bands are 3 wide with edges at 1.5 plus multiples of 3. For example, y 5.0 gives
        // floor(1.17) = 1 and y 4.4 gives floor(0.97) = 0, so a view spanning both gets no labels.
        double zoneNumberWest = Math.floor((llWGS.y - 1.5) / 3.0);
        double zoneNumberEast = Math.floor((ruWGS.y - 1.5) / 3.0);

        return (zoneNumberWest == zoneNumberEast);
    }
}
