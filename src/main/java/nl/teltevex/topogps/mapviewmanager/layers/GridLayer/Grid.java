/*
 * Contract a grid implementation fulfils for the grid layer: its identity, where labels go, the
 * line spacing for a zoom level, whether to label at all, and the text of line and cell labels.
 * GridLayer2 asks gridWidth first and draws nothing when it returns null or a spacing that is not
 * positive. It then passes that same spacing to the label methods as cellSize.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;

/**
 * A coordinate grid drawn over the map in the projection's xy units.
 */
public interface Grid {

    GridID getGridID();

    /**
     * Depends on scaleFactor, so one grid can switch between line labels and cell labels as the
     * map zooms.
     */
    GridLabelPosition labelPosition(double scaleFactor);

    /** Line spacing in xy units for scaleFactor * 2^zoomLevel, or null to hide the grid. */
    DBPoint gridWidth(int zoomLevel, double scaleFactor);

    /** Whether labels are drawn for the visible map pixel rect. */
    boolean shouldDrawLabel(DBRect xyRect, Coordinate coordinate);

    /**
     * Labels of a cell: its xy position, the same point in WGS84 (lat, lon) and the cell size in
     * xy units; null means no label.
     */
    String xLabel(DBPoint cellXY, DBPoint cellWGS, DBPoint cellSize);

    String yLabel(DBPoint cellXY, DBPoint cellWGS, DBPoint cellSize);

    String centerLabel(DBPoint cellXY, DBPoint cellWGS, DBPoint cellSize);
}
