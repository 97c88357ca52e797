/*
 * Base of every projection. Subclasses supply latlon and rd, and the base chains them with the
 * datum shift so that WGS84 input and output work the same way everywhere. Validation, text
 * formatting and grid creation are all built on fromWGS84 and the min/max box. Instances hold only
 * final fields set at construction.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.SquaresGrid_100m;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.SquaresGrid_10km;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.SquaresGrid_1km;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.SquaresGrid_5km;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.StandardGrid;
import nl.teltevex.topogps.tools.DoubleTools;

/**
 * A coordinate system: latlon and rd convert between (lat, lon) on the projection's own datum and
 * its (easting, northing); toWGS84 and fromWGS84 add the datum shift. minX..maxY is the box of
 * valid projected coordinates.
 */
public abstract class ProjectionBase {

    private final ProjectionID projectionID;
    protected final DatumID datumID;
    protected final EllipsoidType ellipsoidType;
    /**
     * Bounds of the projected box that isValidRD checks on both axes.
     */
    protected final double minX, maxX, minY, maxY;
    /** True when files list the northing before the easting. */
    private final boolean interChangedCoordinateOrder;
    private final CoordinateOrder displayCoordinateOrder;

    protected ProjectionBase(ProjectionID projectionID, DatumID datumID, EllipsoidType ellipsoidType,
                             double minX, double maxX, double minY, double maxY,
                             boolean interChangedCoordinateOrder, CoordinateOrder displayCoordinateOrder) {
        this.projectionID = projectionID;
        this.datumID = datumID;
        this.ellipsoidType = ellipsoidType;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.interChangedCoordinateOrder = interChangedCoordinateOrder;
        this.displayCoordinateOrder = displayCoordinateOrder;
    }

    /** (easting, northing) to (lat, lon) on the projection's datum. */
    public abstract DBPoint latlon(DBPoint pointRD);

    /** (lat, lon) on the projection's datum to (easting, northing). */
    public abstract DBPoint rd(DBPoint pointLL);

    public DBPoint toWGS84(DBPoint pointRD) {
        // The projection formulas work on the projection's own datum, so the inverse projection
        // comes first and the datum shift to WGS84 second.
        return datumID.toWGS84(latlon(pointRD));
    }

    public DBPoint fromWGS84(DBPoint wgs) {
        // This is the reverse order: first shift from WGS84 to the own datum, then project.
        return rd(datumID.fromWGS84(wgs));
    }

    public boolean isValidRD(DBPoint rd) {
        // A null point fails; otherwise both x and y must fall within the min/max box.
        return rd != null && DoubleTools.inClosedRange(rd.x, minX, maxX) && DoubleTools.inClosedRange(rd.y, minY, maxY);
    }

    /** A WGS84 point whose projection lies in the box. */
    public boolean isValidWGS84(DBPoint latlon) {
        // The WGS84 check runs first, so fromWGS84 never sees a null or out-of-range point.
        return WGSPoint.isValid(latlon) && isValidRD(fromWGS84(latlon));
    }

    /** A WGS84 point that projects to finite coordinates, inside the box or not. */
    public boolean isProjectableWGS84(DBPoint latlon) {
        if (!WGSPoint.isValid(latlon)) return false;
        DBPoint rd = fromWGS84(latlon);
        // Rejects NaN and infinite results from points the formulas cannot project. It does not
        // check against the box.
        return Double.isFinite(rd.x) && Double.isFinite(rd.y);
    }

    public ProjectionID getProjectionID() {
        return projectionID;
    }

    public CoordinateOrder getDisplayCoordinateOrder() {
        return displayCoordinateOrder;
    }

    public boolean isInterChangedCoordinateOrder() {
        return interChangedCoordinateOrder;
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    public ProjectionDescription getProjectionDescription() {
        // A null default makes formatWithShortDescriptionRD return the bare coordinates.
        // Subclasses can override it.
        return null;
    }

    public AxisTitles getAxisTitles() {
        return new AxisTitles("E", "N");
    }

    /** The grid of the given type for this projection, or null when it has none. */
    public Grid getGrid(GridType gridType) {
        // gridType must not be null, because switching on a null enum throws NullPointerException.
        // A new grid object is made on every call.
        switch (gridType) {
            case STANDARD: return new StandardGrid(getProjectionID());
            case SQUARES_100M: return new SquaresGrid_100m(getProjectionID());
            case SQUARES_1KM: return new SquaresGrid_1km(getProjectionID());
            case SQUARES_5KM: return new SquaresGrid_5km(getProjectionID());
            case SQUARES_10KM: return new SquaresGrid_10km(getProjectionID());
            // Grid types not listed here give no grid for this projection.
            default: return null;
        }
    }

    /** Reference points, each "latitude longitude easting northing" with WGS84 latitude/longitude. */
    public ArrayList<String> getWGSRDSampleStrings() {
        // No reference points by default; a fresh list is returned on every call.
        return new ArrayList<>();
    }

    /** The WGS84 point in this projection's notation, or null outside its area. */
    public String formatWGS(DBPoint point) {
        if (!isValidWGS84(point)) return null;
        // Whole units only, so 0 decimals. A point outside the box returns null rather than
        // out-of-range numbers.
        return formatRD(fromWGS84(point), 0);
    }

    /** For example "RD 155000 463000", in the display order. */
    public String formatWithShortDescriptionRD(DBPoint rd, int decimals) {
        ProjectionDescription desc = getProjectionDescription();
        String text = formatRD(rd, decimals);
        // With no description, only the coordinate text is returned.
        return desc == null ? text : desc.shortDescription + " " + text;
    }

    private String formatRD(DBPoint rd, int decimals) {
        String x = DoubleTools.roundToString(rd.x, decimals);
        String y = DoubleTools.roundToString(rd.y, decimals);
        // For example, x = 155000 and y = 463000 in NORTHING_EASTING order put the y text first,
        // then a space, then x.
        return displayCoordinateOrder == CoordinateOrder.NORTHING_EASTING ? y + " " + x : x + " " + y;
    }
}
