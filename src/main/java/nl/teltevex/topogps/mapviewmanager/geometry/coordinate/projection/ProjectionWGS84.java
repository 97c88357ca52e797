/*
 * Treats WGS84 latitude/longitude as its own plane: projected x is the longitude and y the
 * latitude, so latlon and rd only swap the two fields and do no arithmetic. The projection ID
 * given to the constructor picks decimal degrees, degrees-minutes or degrees-minutes-seconds. That
 * choice drives the description, the text from formatWGS and the grid.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DMSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.DecimalDegreesGrid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.DegreeMinutesGrid;
import nl.teltevex.topogps.tools.DoubleTools;

/**
 * Plain WGS84 in decimal degrees, degrees and minutes, or degrees, minutes and seconds. As xy the
 * longitude is the easting and the latitude the northing.
 */
public class ProjectionWGS84 extends ProjectionBase {

    public ProjectionWGS84(ProjectionID projectionID) {
        // Bounds are -180..180 for x (longitude) and -90..90 for y (latitude), and coordinates are
        // shown northing first, so latitude leads.
        super(projectionID, DatumID.WGS84, EllipsoidType.WGS84, -180, 180, -90, 90, false, CoordinateOrder.NORTHING_EASTING);
    }

    @Override
    public DBPoint latlon(DBPoint pointRD) {
        // A lat/lon point keeps the latitude in x and the longitude in y, the reverse of the plane
        // point: (5.387, 52.155) on the plane becomes (52.155, 5.387).
        return new DBPoint(pointRD.y, pointRD.x);
    }

    @Override
    public DBPoint rd(DBPoint pointLL) {
        // Exact inverse of latlon, so applying both gives back the original values.
        return new DBPoint(pointLL.y, pointLL.x);
    }

    @Override
    public boolean isValidWGS84(DBPoint latlon) {
        return WGSPoint.isValid(latlon);
    }

    @Override
    public AxisTitles getAxisTitles() {
        return new AxisTitles("Lon", "Lat");
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        switch (getProjectionID()) {
            case WGS84_DEGREE_MINUTES: return new ProjectionDescription("DM", "WGS84 DM", "WGS84 degrees, minutes", 0);
            case WGS84_DEGREE_MINUTES_SECONDS: return new ProjectionDescription("DMS", "WGS84 DMS", "WGS84 degrees, minutes, seconds", 0);
            default: return new ProjectionDescription("WGS84", "WGS84", "WGS84 decimal degrees", 0);
        }
    }

    @Override
    public String formatWGS(DBPoint point) {
        // Invalid points give null before any formatting. The decimal branch writes x then y,
        // which for a lat/lon point is latitude then longitude, each rounded to six decimals.
        if (!isValidWGS84(point)) return null;
        switch (getProjectionID()) {
            case WGS84_DEGREE_MINUTES: return new DMPoint(point).toString();
            case WGS84_DEGREE_MINUTES_SECONDS: return new DMSPoint(point).toString();
            default: return DoubleTools.roundToString(point.x, 6) + " " + DoubleTools.roundToString(point.y, 6);
        }
    }

    @Override
    public Grid getGrid(GridType gridType) {
        // Only the standard grid exists here and every other type gives null; the degree-minute
        // and degree-minute-second IDs share the degree-minute grid.
        if (gridType != GridType.STANDARD) return null;
        if (getProjectionID() == ProjectionID.WGS84) return new DecimalDegreesGrid(getProjectionID());
        return new DegreeMinutesGrid(getProjectionID());
    }
}
