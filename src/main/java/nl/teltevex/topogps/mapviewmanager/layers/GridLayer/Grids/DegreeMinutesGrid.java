/*
 * Builds a degree grid whose finer levels step in whole minutes. gridWidth maps zoom and scale to
 * a spacing from one minute up to 60 degrees. xLabel and yLabel show degrees plus minutes when the
 * cell is under one degree, and whole degrees otherwise. Both paths share the same truncation
 * toward zero. Labels sit on the lines, none are centered, and none are ever suppressed.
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

public class DegreeMinutesGrid implements Grid {

    private final GridID gridID;

    public DegreeMinutesGrid(ProjectionID projectionID) {
        this.gridID = new GridID(projectionID, GridType.STANDARD);
    }

    @Override
    public GridID getGridID() {
        return gridID;
    }

    @Override
    public DBPoint gridWidth(int referenceZoomLevel, double referenceScaleFactor) {
        // The product is the scale factor times 2 to the power referenceZoomLevel. The int shift
        // holds for zoom levels 0 through 30.
        double gridWidthAtTileZoom = referenceScaleFactor * (1 << referenceZoomLevel);
        double gridWidth;

        // The spacings are 1/60 and 1/6 of a degree (one and ten minutes), then 1, 10, 30 and 60
        // degrees. For example, a product of 50 gives 1/6, so lines fall every ten minutes.
        if (gridWidthAtTileZoom < 10) {
            gridWidth = 1.0 / 60.0;
        } else if (gridWidthAtTileZoom < 100) {
            gridWidth = 1.0 / 6.0;
        } else if (gridWidthAtTileZoom < 2000) {
            gridWidth = 1;
        } else if (gridWidthAtTileZoom < 10000) {
            gridWidth = 10;
        } else if (gridWidthAtTileZoom < 30000) {
            gridWidth = 30;
        } else {
            gridWidth = 60;
        }

        return new DBPoint(gridWidth, gridWidth);
    }

    @Override
    public String xLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSizeWGS) {
        // Cells under one degree need the minutes, or neighbouring lines would share the same
        // label.
        if (cellSizeWGS.x < 1) {
            return toDegreeMinutes(startCell.x);
        } else {
            return toDegrees(startCell.x);
        }
    }

    @Override
    public String yLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSizeWGS) {
        if (cellSizeWGS.y < 1) {
            return toDegreeMinutes(startCell.y);
        } else {
            return toDegrees(startCell.y);
        }
    }


    /**
     * Takes whole degrees by truncating toward zero, after a 0.0001 nudge that lifts values just
     * short of a whole degree, such as 9.99995, up to 10. Minutes are the absolute remainder times
     * 60. For example, 52.5 gives 52°30', and -3.25 gives degrees -3 and minutes 15, so -3°15'.
     */
    private String toDegreeMinutes(double aDecimalDegrees) {
        // Whole degrees followed by the remaining minutes
        double degrees;
        if (aDecimalDegrees >= 0)
            degrees = Math.floor(Math.abs(aDecimalDegrees) + 0.0001);
        else
            degrees = Math.floor(Math.abs(aDecimalDegrees) + 0.0001) * -1;
        double minutes = Math.abs((aDecimalDegrees - degrees) * 60);
        char degreeChar = (char) 176; // °
        // Minutes are rounded to no decimals and zero-padded to two digits, so a remainder of
        // 0.0006 minutes prints as 00. %C upper-cases the degree sign, which leaves it unchanged.
        return String.format(Locale.US, "%.0f%C%02.0f'", degrees, degreeChar, minutes);
    }

    /**
     * Uses the same truncation as toDegreeMinutes but drops the minutes. For example, -12.6
     * becomes -12°.
     */
    private String toDegrees(double aDecimalDegrees) {
        double degrees = 0;
        if (aDecimalDegrees >= 0)
            degrees = Math.floor(Math.abs(aDecimalDegrees) + 0.0001);
        else
            degrees = Math.floor(Math.abs(aDecimalDegrees) + 0.0001) * -1;
        char degreeChar = (char) 176; // °
        // The fixed Locale.US keeps the output the same on every device locale.
        return String.format(Locale.US, "%.0f%C", degrees, degreeChar);
    }

    @Override
    public String centerLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSizeWGS) {
        // Only line labels are produced by this grid.
        return null;
    }

    @Override
    public GridLabelPosition labelPosition(double referenceScaleFactor) {
        return GridLabelPosition.LINE;
    }

    @Override
    public boolean shouldDrawLabel(DBRect dBRect, Coordinate coordinate) {
        // Labels are never suppressed, whatever the view rect.
        return true;
    }
}
