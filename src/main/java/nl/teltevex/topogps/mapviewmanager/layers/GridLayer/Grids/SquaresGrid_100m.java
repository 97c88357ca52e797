/*
 * Defines a square grid of 100 by 100 unit cells for one projection. It is offered only when the
 * view is scaled in far, and puts one label at each cell's centre and none on its edges, since
 * xLabel and yLabel return null.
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

public class SquaresGrid_100m implements Grid {

    private final GridID gridID;

    public SquaresGrid_100m(ProjectionID projectionID){
        this.gridID = new GridID(projectionID, GridType.SQUARES_100M);
    }

    @Override
    public GridID getGridID() {
        return gridID;
    }

    @Override
    public GridLabelPosition labelPosition(double scaleFactor) {
        return GridLabelPosition.CENTER;
    }

    @Override
    public DBPoint gridWidth(int zoomLevel, double scaleFactor) {
        // Each zoom step doubles the scale: scaleFactor 0.5 gives 2 at zoom 2, which is within the
        // limit, but 4 at zoom 3, which returns null instead of a size.
        double scale = scaleFactor * (1<<zoomLevel);
        if (scale > 2){
            return null;
        }else{
            return new DBPoint(100,100);
        }
    }

    @Override
    public String xLabel(DBPoint coord_xy, DBPoint cellWGS, DBPoint cellSize) {
        return null;
    }

    @Override
    public String yLabel(DBPoint coord_xy, DBPoint cellWGS, DBPoint cellSize) {
        return null;
    }

    @Override
    public String centerLabel(DBPoint coord_xy, DBPoint cellWGS, DBPoint cellSize) {
        // Floors to the 100 unit cell, then divides by 10: x 123456 gives 1234, then 123.4, a one
        // decimal count of thousands.
        double x = Math.floor(coord_xy.x/100)/10.;
        double y = Math.floor(coord_xy.y/100)/10.;
        return DoubleTools.roundToString(x,1) + "  " + DoubleTools.roundToString(y,1);
    }

    @Override
    public boolean shouldDrawLabel(DBRect mapRect, Coordinate wgs_Coordinate) {
        return true;
    }
}
