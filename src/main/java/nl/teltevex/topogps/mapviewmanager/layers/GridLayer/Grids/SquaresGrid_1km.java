/*
 * Defines a square grid of 1000 by 1000 unit cells for one projection, sized by gridWidth while
 * scale stays at or below 10, with one centre label per cell and none on its edges.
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

public class SquaresGrid_1km implements Grid {
    private final GridID gridID;

    public SquaresGrid_1km(ProjectionID projectionID){
        this.gridID = new GridID(projectionID, GridType.SQUARES_1KM);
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
        // With scaleFactor 1, zoom 3 gives 8 and a cell size, while zoom 4 gives 16 and null.
        double scale = scaleFactor * (1<<zoomLevel);
        if (scale > 10.){
            return null;
        }else{
            return new DBPoint(1000,1000);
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
        // Floors to the cell holding the point, in thousands: x 123456 gives 123 and y 7999.9
        // gives 7, so any point inside a cell gives the value of that cell's lower corner.
        double x = Math.floor(coord_xy.x / 1000.);
        double y = Math.floor(coord_xy.y / 1000.);
        return DoubleTools.roundToString(x, 0) + "  " + DoubleTools.roundToString(y, 0);
    }

    @Override
    public boolean shouldDrawLabel(DBRect mapRect, Coordinate wgs_Coordinate) {
        return true;
    }
}
