/*
 * Defines a line labelled grid whose cell size follows the scale in powers of ten and is never
 * null. Each line is labelled in thousands of units on its axis, and there is no centre label.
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
import nl.teltevex.topogps.tools.DoubleTools;

public class StandardGrid implements Grid {
    private final GridID gridID;

    public StandardGrid(ProjectionID projectionID){
        this.gridID = new GridID(projectionID, GridType.STANDARD);
    }

    @Override
    public GridID getGridID() {
        return gridID;
    }

    @Override
    public GridLabelPosition labelPosition(double scaleFactor) {
        return GridLabelPosition.LINE;
    }

    @Override
    public DBPoint gridWidth(int zoomLevel, double scaleFactor) {
        // The scale's power of ten is kept and multiplied by 1000: scale 35 gives log10 1.54,
        // floor 1, so 10, then a 10000 by 10000 cell. Before the multiplication the power is
        // passed through DoubleTools.bound with limits 1 and 100.
        double scale = scaleFactor * (1<<zoomLevel);
        scale = Math.floor(Math.log10(scale));
        scale = Math.pow(10,scale);
        scale = DoubleTools.bound(scale,1,100);
        scale *= 1000;
        return new DBPoint(scale,scale);
    }

    @Override
    public boolean shouldDrawLabel(DBRect mapRect, Coordinate wgs_Coordinate) {
        return true;
    }

    @Override
    public String xLabel(DBPoint coord_xy, DBPoint cellWGS, DBPoint cellSize) {
        // Math.round rounds halves up: x 154600 gives 154.6 and then 155. Locale.US keeps the
        // formatted number independent of the device locale.
        double km = Math.round(coord_xy.x * 0.001);
        return String.format(Locale.US, "%.0f", km);
    }

    @Override
    public String yLabel(DBPoint coord_xy, DBPoint cellWGS, DBPoint cellSize) {
        double km = Math.round(coord_xy.y * 0.001);
        return String.format(Locale.US, "%.0f", km);
    }

    @Override
    public String centerLabel(DBPoint coord_xy, DBPoint cellWGS, DBPoint cellSize) {
        return null;
    }


}
