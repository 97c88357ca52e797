/*
 * Builds a metre grid labelled by MGRSPoint text in each cell's center instead of on its lines.
 * gridWidth offers 1, 10 or 100 km cells and none when zoomed far out. centerLabel splits the zone
 * number out of startCell.x, builds a UTMPoint with a band letter taken from the WGS latitude, and
 * formats the resulting MGRSPoint. The precision depends on the cell size. shouldDrawLabel keeps
 * labels to views inside one zone and one band.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.MGRSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridLabelPosition;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.tools.DoubleTools;

public class MGRSGrid implements Grid {

    private final GridID gridID;

    public MGRSGrid(ProjectionID projectionID) {
        this.gridID = new GridID(projectionID, GridType.STANDARD);
    }

    @Override
    public GridID getGridID() {
        return gridID;
    }

    @Override
    public DBPoint gridWidth(int referenceZoomLevel, double referenceScaleFactor) {
        double gridWidthAtTileZoom = referenceScaleFactor * (1 << referenceZoomLevel);
        // A power above 3.5 is a product above about 3162, which yields null instead of a cell
        // size.
        double power = Math.log10(gridWidthAtTileZoom);

        // No grid when zoomed out too far
        if (power > 3.5) return null;


        // For example, a product of 500 gives a log of about 2.7, floor 2, so 100 and 100 km
        // cells. A product of 5 gives 1000 m cells.
        power = Math.floor(power);
        power = DoubleTools.bound(Math.pow(10, power), 1, 100);

        double gridWidth = 1000 * power;

        return new DBPoint(gridWidth, gridWidth);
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
    public String centerLabel(DBPoint startCell, DBPoint startCellWGS, DBPoint cellSize) {
        // Cells of 100 km or less get a label.
        if (cellSize.x > 100000) {
            return null;
        }

        // startCellWGS.x is the latitude. Only values from -80 up to, but not including, 84
        // get a band letter.
        if ((startCellWGS.x < -80.0) || (startCellWGS.x >= 84.0)) {
            // UTM grid not defined for this latitude..
            return null;
        }

        // The band index comes from the latitude in steps of 8. The cap at 19 folds 80..84 into
        // the band from 72. For example, latitude 52.3 gives floor(132.3/8) = 16, which indexes
        // ACCEPTABLE_ZONE_CHARS.
        int zoneNr = Math.min((int) Math.floor((startCellWGS.x + 80) / 8), 19); // band X spans 72..84

        char zoneChar;
        int zone;
        DBPoint utmPoint;
        UTMPoint utmCorner;

        try {
            // Any exception thrown inside this block yields null for this cell.
            zoneChar = MGRSPoint.ACCEPTABLE_ZONE_CHARS.charAt(zoneNr);
            // startCell.x carries the zone number in its millions. For example, 31,650,000 gives
            // zone 31 and easting 650,000.
            zone = (int) Math.floor(startCell.x / 1e6);
            utmPoint = new DBPoint(startCell.x - (zone * 1e6), startCell.y);
            utmCorner = new UTMPoint(zoneChar, zone);
            utmCorner.easting = utmPoint.x;
            // Negative latitudes get 1e7 added to the northing, and others keep y as is.
            utmCorner.northing = (startCellWGS.x >= 0.0) ? utmPoint.y : utmPoint.y + 1e7;

            MGRSPoint centerMGRS = MGRSPoint.mgrs(utmCorner);

            if (centerMGRS == null) return null;
            // Up to 1 km cells use formatGridLabel(2), up to 10 km use 1, and larger cells up to
            // 100 km use 0.
            if (cellSize.x <= 1000) {
                return centerMGRS.formatGridLabel(2);
            } else if (cellSize.x <= 10000) {
                return centerMGRS.formatGridLabel(1);
            } else {
                return centerMGRS.formatGridLabel(0);
            }
        } catch (Exception e) {
            return null;
        }

    }


    @Override
    public GridLabelPosition labelPosition(double referenceScaleFactor) {
        return GridLabelPosition.CENTER;
    }

    @Override
    public boolean shouldDrawLabel(DBRect rect, Coordinate coordinate) {
        DBRect wgsRect = coordinate.xyRect2wgsRect(rect);
        DBPoint topLeft = wgsRect.getTopLeft();
        DBPoint bottomRight = wgsRect.getBottomRight();

        // Labels are drawn only when both corners share one 6-wide zone on y (the longitude) and
        // one 8-wide band on x (the latitude; the last band, from 72, reaches to 84).
        double zoneNumber = Math.floor(topLeft.y / 6);
        // For example, y 5.9 and 6.1 give 0 and 1, so the view spans two zones and gets no labels.
        boolean same_zoneNumber = (zoneNumber == Math.floor(bottomRight.y / 6));

        // For example, x 70 gives band 8, while x 80 gives 10 capped to 9, so a view over both
        // gets no labels.
        double latBand = Math.min(Math.floor(topLeft.x / 8), 9);
        boolean same_latBand = (latBand == Math.min(Math.floor(bottomRight.x / 8), 9));


        return (same_latBand && same_zoneNumber);
    }
}
