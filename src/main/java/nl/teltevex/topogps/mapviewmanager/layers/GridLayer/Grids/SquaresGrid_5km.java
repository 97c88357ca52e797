/*
 * Defines a square grid of 5000 by 5000 unit cells for one projection, sized while scale stays at
 * or below 50 and labelled only at cell centres.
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

public class SquaresGrid_5km  implements Grid {

    private final GridID gridID;

    public SquaresGrid_5km(ProjectionID projectionID){
        this.gridID = new GridID(projectionID, GridType.SQUARES_5KM);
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
        double scale = scaleFactor * (1<<zoomLevel);
        // scaleFactor 3 at zoom 4 gives 48, so a size is still returned; at zoom 5 it gives 96 and
        // null is returned.
        if (scale > 50){
            return null;
        }else{
            return new DBPoint(5000,5000);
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
        // Unlike the other square grids, this subtracts half a cell and does not floor. For x
        // 122500, the middle of the cell from 120000, it gives 120, so a centre point yields its
        // cell's lower corner. An off centre point such as 123700 gives 121.2, which is passed to
        // roundToString with 0 decimals.
        double x = (coord_xy.x-2500) / 1000;
        double y = (coord_xy.y-2500) / 1000;
        return DoubleTools.roundToString(x,0) + "  " + DoubleTools.roundToString(y,0);
    }

    @Override
    public boolean shouldDrawLabel(DBRect mapRect, Coordinate wgs_Coordinate) {
        return true;
    }
}
