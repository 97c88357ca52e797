/*
 * Defines a line labelled grid that sizes cells in powers of ten but returns null once the scale
 * passes about 3162. It labels lines with x and y values in thousands. Labels appear only when
 * shouldDrawLabel finds the whole view, converted to WGS degrees, inside one strip on each axis.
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

public class UTMGrid implements Grid {
    private final GridID gridID;

    public UTMGrid(ProjectionID projectionID){
        this.gridID = new GridID(projectionID, GridType.STANDARD);
    }
    @Override
    public GridID getGridID() {
        return gridID;
    }
    @Override
    public String xLabel(DBPoint coord_xy, DBPoint cellWGS, DBPoint cellSize) {
        // Drops the millions part before converting to thousands: x 1234567 leaves 234567 and
        // gives 234.567. A negative x such as -500 floors to -1 million and leaves 999500.
        int millions = (int) Math.floor(coord_xy.x/1e6);
        double km0 = millions * 1000000;
        return DoubleTools.roundToString((coord_xy.x - km0) * 0.001,0);
    }
    @Override
    public String yLabel(DBPoint coord_xy, DBPoint cellWGS, DBPoint cellSize) {
        double km = coord_xy.y;
        // Negative y gets 10000000 added first, so y -500000 becomes 9500000 and the label works
        // from 9500.
        if (km < 0){
            km += 10000000;
        }
        km = km / 1000;
        return DoubleTools.roundToString(km,0);
    }
    @Override
    public String centerLabel(DBPoint coord_xy, DBPoint cellWGS, DBPoint cellSize) {
        return null;
    }
    @Override
    public DBPoint gridWidth(int zoomLevel, double scaleFactor) {
        double scale = scaleFactor * (1<<zoomLevel);
        scale = Math.log10(scale);
        // The test is on log10 of the scale, so 3.5 means a scale of about 3162. Scale 50 gives
        // 1.7, floored to 1, then 10, before DoubleTools.bound with limits 1 and 100 and the
        // factor 1000.
        if (scale > 3.5){
            return null;
        }else{
            scale = Math.floor(scale);
            scale = Math.pow(10,scale);
            scale = DoubleTools.bound(scale,1,100);
            scale *= 1000;
            return new DBPoint(scale,scale);
        }
    }
    @Override
    public boolean shouldDrawLabel(DBRect mapRect, Coordinate wgs_Coordinate) {
        // The map rectangle is converted to a WGS rectangle through the given coordinate, and its
        // two opposite corners are compared.
        DBRect wgsRect = wgs_Coordinate.xyRect2wgsRect(mapRect);
        DBPoint topLeftDegr = wgsRect.getTopLeft();
        DBPoint bottomRightDegr = wgsRect.getBottomRight();
        // Labels are drawn only if the view lies within one 6 degree strip of y and one 8 degree
        // strip of x (the last one, from 72, reaches to 84). For example, y values 4.9 and 6.1
        // fall in strips 0 and 1, so nothing is drawn.
        boolean onSameLongitude = Math.floor(topLeftDegr.y / 6) == Math.floor(bottomRightDegr.y / 6);
        boolean onSameLatitude = Math.min(Math.floor(topLeftDegr.x / 8), 9) == Math.min(Math.floor(bottomRightDegr.x / 8), 9);
        return onSameLatitude && onSameLongitude;
    }
    @Override
    public GridLabelPosition labelPosition(double scaleFactor) {
        return GridLabelPosition.LINE;
    }
}
