/*
 * Reuses the worldwide UTM plane of its parent and changes only how it presents itself: a
 * different projection ID, an MGRS description, text in MGRS notation and an MGRS grid. Formatting
 * goes from point to UTM through the shared convertor, then from UTM to MGRS.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.MGRSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTM_WGS_Convertor;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.MGRSGrid;

/** MGRS: the worldwide UTM plane (zone in the easting's millions) with MGRS notation and grid. */
public class ProjectionMGRSWorld extends ProjectionUTMWorld {

    @Override
    public ProjectionID getProjectionID() {
        return ProjectionID.MGRS_WORLD;
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("MGRS", "MGRS", "MGRS", 0);
    }

    @Override
    public String formatWGS(DBPoint point) {
        // Either conversion step may give null, and a null at either step makes the result null.
        UTMPoint utmPoint = UTM_WGS_Convertor.getInstance().utm(point);
        MGRSPoint mgrsPoint = utmPoint == null ? null : MGRSPoint.mgrs(utmPoint);
        return mgrsPoint == null ? null : mgrsPoint.toString();
    }

    @Override
    public Grid getGrid(GridType gridType) {
        // Only the standard type yields a grid; all others give null rather than the parent's
        // grids.
        return gridType == GridType.STANDARD ? new MGRSGrid(getProjectionID()) : null;
    }
}
