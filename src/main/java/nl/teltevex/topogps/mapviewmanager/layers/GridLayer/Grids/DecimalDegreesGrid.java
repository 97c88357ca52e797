/*
 * Builds a degree-based map grid. gridWidth turns the zoom level and scale factor into a line
 * spacing between 0.01 and 60 degrees. xLabel and yLabel turn a grid line's start value into text,
 * with the precision set by the cell size they are given. Labels sit on the lines. No cell gets a
 * center label, and no view suppresses labels.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridLabelPosition;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.tools.DoubleTools;

public class DecimalDegreesGrid implements Grid {

    private final GridID gridID;

    public DecimalDegreesGrid(ProjectionID projectionID) {
        this.gridID = new GridID(projectionID, GridType.STANDARD);
    }

    @Override
    public GridID getGridID() {
        return gridID;
    }

    @Override
    public DBPoint gridWidth(int referenceZoomLevel, double referenceScaleFactor) {
        // The product is the reference scale factor times 2 to the power referenceZoomLevel. The
        // int shift gives that power of two only for zoom levels 0 through 30.
        double gridWidthAtTileZoom = referenceScaleFactor * (1 << referenceZoomLevel);
        double gridWidth = 10;

        // Each band of the product picks a spacing in degrees. For example, 50 gives 0.1, 500
        // gives 1, and 5000 skips every assignment and keeps the default of 10.
        if (gridWidthAtTileZoom < 10) {
            gridWidth = 1.0 / 100;
        } else if (gridWidthAtTileZoom < 100) {
            gridWidth = 1.0 / 10;
        } else if (gridWidthAtTileZoom < 2000) {
            gridWidth = 1;
        } else if (gridWidthAtTileZoom < 10000) {
            // keeps the default of 10 degrees
        } else if (gridWidthAtTileZoom < 30000) {
            gridWidth = 30;
        } else {
            gridWidth = 60;
        }

        // The same spacing is used on both axes, so the cells are square in degrees.
        return new DBPoint(gridWidth, gridWidth);
    }

    @Override
    public String xLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSizeWGS) {
        // The label comes from startCell.x alone. startCellWGS is not read.
        double startLongitude = startCell.x;
        // Longitudes above 180 are shown as negative values
        if (startLongitude > 180) startLongitude -= 360;
        // Cells of one degree or more get whole numbers, and finer cells get two decimals. For
        // example, 190.05 in a 0.1 cell becomes -169.95.
        if (cellSizeWGS.x >= 1) {
            return DoubleTools.roundToString(startLongitude, 0);
        } else {
            return DoubleTools.roundToString(startLongitude, 2);
        }
    }

    @Override
    public String yLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSizeWGS) {
        // Latitude is printed as given. Unlike longitude in xLabel, it is never shifted by 360.
        double startLatitude = startCell.y;
        if (cellSizeWGS.y >= 1) {
            return DoubleTools.roundToString(startLatitude, 0);
        } else {
            return DoubleTools.roundToString(startLatitude, 2);
        }
    }


    @Override
    public String centerLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSizeWGS) {
        // Only line labels are used here, matching the LINE position below.
        return null;
    }

    @Override
    public GridLabelPosition labelPosition(double referenceScaleFactor) {
        return GridLabelPosition.LINE;
    }

    @Override
    public boolean shouldDrawLabel(DBRect dBRect, Coordinate coordinate) {
        // Labels are drawn for every rect and projection.
        return true;
    }

}
