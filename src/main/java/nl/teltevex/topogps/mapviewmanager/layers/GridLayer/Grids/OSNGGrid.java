/*
 * Builds a metre grid of 1, 10 or 100 km cells with two kinds of text. Line labels give whole
 * kilometres inside the enclosing 100 km square. Center labels come from an OSNGPoint built from
 * the cell's start and give its zone, plus leading easting and northing digits, with more digits
 * as cells shrink. Labels are never suppressed.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.OSNGPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridLabelPosition;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.tools.DoubleTools;

public class OSNGGrid implements Grid {

    private final GridID gridID;

    public OSNGGrid(ProjectionID projectionID) {
        this.gridID = new GridID(projectionID, GridType.STANDARD);
    }

    @Override
    public GridID getGridID() {
        return gridID;
    }

    @Override
    public DBPoint gridWidth(int referenceZoomLevel, double referenceScaleFactor) {
        double gridWidthAtTileZoom = referenceScaleFactor * (1 << referenceZoomLevel);

        // Rounds the product down to a power of ten kept within 1..100, then scales it to metres.
        // For example, 45 gives 10, so 10 km cells.
        double power = Math.floor(Math.log10(gridWidthAtTileZoom));
        power = DoubleTools.bound(Math.pow(10, power), 1, 100);
        double gridWidth = 1000 * power;

        return new DBPoint(gridWidth, gridWidth);
    }

    @Override
    public String xLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSize) {
        // A floor-based remainder keeps the value in 0..100,000 even for negative input. For
        // example, 532,400 becomes 32,400, then 32.4 km, and the label 32.
        double x = startCell.x - (Math.floor(startCell.x / 100000) * 100000);
        // Kilometres within the 100 km square
        x = 0.001 * x;
        return DoubleTools.roundToString(x, 0);
    }

    @Override
    public String yLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSize) {
        // Same 100 km remainder as xLabel, applied to northing. For example, 187,900 becomes 87.9
        // km, shown as 88.
        double y = startCell.y - (Math.floor(startCell.y / 100000) * 100000);
        // Kilometres within the 100 km square
        y = 0.001 * y;
        return DoubleTools.roundToString(y, 0);
    }

    @Override
    public String centerLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSize) {
        // setRD loads the cell's start point. The zone, easting and northing strings are then read
        // from the point.
        OSNGPoint osngPoint = new OSNGPoint();
        osngPoint.setRD(startCell);

        String zoneLabel = osngPoint.getZone();
        String eastingLabel = osngPoint.getEastingString();
        String northingLabel = osngPoint.getNorthingString();

        // The substring calls need at least two characters in the easting and northing strings, or
        // they throw.
        if (cellSize.x >= 100000) {
            // only the zone
            return zoneLabel;

        } else if (cellSize.x >= 10000) {
            // zone plus the first digit of easting and northing
            return zoneLabel + "\n" + eastingLabel.substring(0, 1) + northingLabel.substring(0, 1);

        } else if (cellSize.x >= 1000) {
            // zone plus the first two digits of easting and northing
            return zoneLabel + "\n" + eastingLabel.substring(0, 2) + northingLabel.substring(0, 2);
        } else {
            // Cells under 1 km fall back to the zone alone.
            return zoneLabel;
        }
    }

    @Override
    public GridLabelPosition labelPosition(double referenceScaleFactor) {
        return GridLabelPosition.CENTER;
    }

    @Override
    public boolean shouldDrawLabel(DBRect dBRect, Coordinate coordinate) {
        return true;
    }
}
