/*
 * Defines a square grid of 10000 by 10000 unit cells for one projection, labelled only at cell
 * centres and given a size while the scale stays at or below 100.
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

public class SquaresGrid_10km implements Grid {
    private final GridID gridID;

    public SquaresGrid_10km(ProjectionID projectionID){
        this.gridID = new GridID(projectionID, GridType.SQUARES_10KM);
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
        // Scale is scaleFactor times 2 to the zoom level; scaleFactor 0.2 at zoom 9 gives 102.4,
        // which is above 100, so no size is returned and the method gives null.
        double scale = scaleFactor * (1<<zoomLevel);
        if (scale > 100.){
            return null;
        }else{
            return new DBPoint(10000,10000);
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
        // The label counts whole 10000 unit steps, not thousands: x 123456 gives 12 and y 98765
        // gives 9, joined as "12  9" with two spaces.
        double x = Math.floor(coord_xy.x / 10000.);
        double y = Math.floor(coord_xy.y / 10000.);
        return DoubleTools.roundToString(x, 0) + "  " + DoubleTools.roundToString(y, 0);
    }
    @Override
    public boolean shouldDrawLabel(DBRect mapRect, Coordinate wgs_Coordinate) {
        return true;
    }
}
