/*
 * A map view that works in WGS positions on top of the XY view mechanics it inherits from
 * MapScrollView. The shared Coordinate, set up with the map's projection, converts every WGS
 * point, rectangle and bounds to XY before delegating, and converts the XY viewport back for the
 * getters. The constructor sizes the view from the map's layer parameters and registers one detail
 * level per zoom level. Scrolling and zoom completion recompute a base rotation, so that the map
 * top can follow true north when auto-rotation is on. It also manages an optional grid layer and
 * zoom helpers for point lists and waypoints.
 */
package nl.teltevex.topogps.mapviewmanager.mapview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSRect;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridLayer2;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.TileLevelScaleFactor;
import nl.teltevex.topogps.mapviewmanager.map.mapsuggestor.WGSCenter;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

public class MapView extends MapScrollView implements WGSCenter {

    /**
     * Holds the map's projection from the constructor on; every WGS/XY conversion in this class
     * goes through it.
     */
    private final Coordinate coordinate = new Coordinate();

    // Grid layer
    private GridLayer2 gridLayer;

    // Map
    private final BaseMap map;

    private final MapLayerParameters mapLayerParameters;

    /**
     * Starts from the map's own setting and can be changed later; it decides whether the base
     * rotation follows true north.
     */
    private boolean autoRotateToNorth;

    /**
     * Re-entrancy guard for updateAutomaticNorthRotation.
     */
    private boolean isUpdatingAutomaticNorthRotation = false;


    public MapView(Context context, final float pixelDensity, BaseMap map) {
        super(context, pixelDensity, map.getLayerParameters().tileWidth, map.mapScaleFactor);

        mapLayerParameters = map.getLayerParameters();
        this.map = map;
        coordinate.setProjectionParameters(map.getProjectionParameters());
        this.autoRotateToNorth = map.getAutoRotateToNorth();

        setSize(mapLayerParameters.getFrameWidth(), mapLayerParameters.getFrameHeight());
        setScaleLimits(mapLayerParameters.minimumZoomScale, mapLayerParameters.maximumZoomScale);
        setViewportPadding(50);
        if (map.getMapID() == MapID.OSM) {
            setUseOffsets(true);
        }

        // Each detail level's scale is half the previous one. Without scale factors and with 3
        // zoom levels, levels 0, 1 and 2 get 1, 0.5 and 0.25.
        final int resX = map.getLayerParameters().tileWidth;
        final int resY = map.getLayerParameters().tileHeight;
        float scale = 1.0f;
        FList<TileLevelScaleFactor> tileLevelScaleFactors = map.getTileLevelScaleFactors();
        if (tileLevelScaleFactors != null) {
            for (TileLevelScaleFactor tileLevelScaleFactor: tileLevelScaleFactors) {
                // Levels above numberOfZoomLevels - 1 are skipped. The halving carries on across
                // entries, so a factor of 2 on levels 0..1 registers 0.5 and 0.25, and the next
                // entry starts from 0.25.
                for (int level = tileLevelScaleFactor.minimumLevel; level <= Math.min(tileLevelScaleFactor.maximumLevel, map.getLayerParameters().numberOfZoomLevels - 1); level++) {
                    addDetailLevel(map.getMapID(), resX, resY, scale / (float) tileLevelScaleFactor.scaleFactor, level);
                    scale /= 2.0f;
                }
            }
        } else {
            for (int level = 0; level < mapLayerParameters.numberOfZoomLevels; level++) {
                addDetailLevel(map.getMapID(), resX, resY, scale, level);
                scale /= 2.0f;
            }

        }
    }


    public void setGridLayer(GridID gridID) {
        // Any existing grid is removed first, so a null id simply leaves the view without a grid.
        removeGridLayer();
        if (gridID == null) {
            return;
        }
        this.gridLayer = new GridLayer2(getContext(), detailManager, getPixelDensity(), mapLayerParameters.tileWidth, map.getProjectionParameters(), gridID);
        addLayer(gridLayer);
    }

    public BaseMap getMap() { return map; }

    public void removeGridLayer() {
        if (gridLayer != null) {
            removeLayer(gridLayer);
            gridLayer = null;
        }
    }


    public GridID getGridLayerGridID() {
        if (gridLayer == null) {
            return null;
        }
        return gridLayer.getGridID();
    }


    public void setAutoRotateToNorth(boolean autoRotateToNorth) {
        this.autoRotateToNorth = autoRotateToNorth;
    }

    public boolean isAutoRotateToNorth() {
        return this.autoRotateToNorth;
    }

    public boolean setWGSRect(DBRect wgsRect) {
        return setWGSRect(wgsRect, 1.0);
    }

    /**
     * Rejects a null or NaN rectangle with false before converting; otherwise the result is
     * whatever setXYBounds reports.
     */
    public boolean setWGSRect(DBRect wgsRect, double borderMarginFactor) {
        if (wgsRect == null || wgsRect.isNan()) {
            return false;
        }
        DBRect xyRect = coordinate.wgsRect2xyRect(wgsRect);
        return super.setXYBounds(xyRect, borderMarginFactor);
    }

    public WGSRect getWGSRect() {
        DBRect xyRect = getXYBounds();
        return coordinate.xyRect2wgsRect(xyRect);
    }

    public WGSBounds getWGSBounds() {
        DBRect bounds = getXYBounds();
        return coordinate.wgsBoundsWithXYRect(bounds);
    }

    /**
     * Returns false for an invalid position, leaving the view unchanged.
     */
    public boolean setWGSCenter(DBPoint wgsCenter, double scale) {
        if (!WGSPoint.isValid(wgsCenter)) {
            return false;
        }
        DBPoint xyCenter = coordinate.xyFromWGS(wgsCenter);
        return super.setXYCenter(xyCenter, scale, true);
    }

    /**
     * Animates by default.
     */
    public void setWGSCenter(DBPoint wgsCenter) {
        setWGSCenter(wgsCenter, true);
    }

    public void setWGSCenter(DBPoint wgsCenter, boolean animate) {
        if (!WGSPoint.isValid(wgsCenter)) {
            return;
        }
        DBPoint xyCenter = coordinate.xyFromWGS(wgsCenter);
        setXYCenter(xyCenter, animate);
    }

    @Override
    public DBPoint getWGSCenter() {
        DBPoint xyCenter = getXYCenter();
        return coordinate.wgsFromXY(xyCenter);
    }

    public Coordinate getCoordinate() { return coordinate; }


    public void zoomToWGSPoints(ArrayList<DBPoint> wgsPoints, boolean referToLineAsWell, double scale) {
        zoomToWGSPoints(wgsPoints, referToLineAsWell, scale, 0.9);
    }

    /**
     * The four-argument form converts the points to XY and leaves all checks to zoomToXYPoints.
     */
    public boolean zoomToWGSPoints(ArrayList<DBPoint> wgsPoints, boolean referToLineAsWell, double scale, double borderMarginFactor) {
        if (wgsPoints == null) {
            return false;
        }
        ArrayList<DBPoint> xyPoints = coordinate.xyPoints(wgsPoints);
        return zoomToXYPoints(xyPoints, referToLineAsWell, scale, borderMarginFactor);
    }

    /**
     * A scale of 0.0 makes a single point be centred at the current scale.
     */
    public boolean zoomToWGSPoints(ArrayList<DBPoint> wgsPoints, boolean referToLineAsWell) {
        if (wgsPoints == null) {
            return false;
        }
        ArrayList<DBPoint> xyPoints = coordinate.xyPoints(wgsPoints);
        return zoomToXYPoints(xyPoints, referToLineAsWell, 0.0, 0.9);
    }


    public boolean zoomToXYPoints(ArrayList<DBPoint> xyPoints, boolean referToLineAsWell, double scale) {
        return zoomToXYPoints(xyPoints, referToLineAsWell, scale, 0.9);
    }

    /**
     * Returns false for null or empty input. With referToLineAsWell set, any point off the map
     * region aborts the zoom before anything moves. A single point is centred; otherwise the view
     * fits the points' bounding box scaled by borderMarginFactor.
     */
    public boolean zoomToXYPoints(ArrayList<DBPoint> xyPoints, boolean referToLineAsWell, double scale, double borderMarginFactor) {
        if (xyPoints == null) {
            return false;
        }
        if (xyPoints.size() == 0) {
            return false;
        }
        if (referToLineAsWell) {
            // on uncovered area?
            for (DBPoint xyPoint: xyPoints) {
                if (isUncoveredXY(xyPoint)) {
                    return false;
                }
            }
        }
        if (xyPoints.size() == 1) {
            DBPoint center = xyPoints.get(0);
            // A non-positive or NaN scale keeps the current zoom, and this path always reports
            // success.
            if (scale <= 0.0 || Double.isNaN(scale)) {
                setXYCenter(center);
                return true;
            } else {
                return setXYCenter(center, scale);
            }
        }
        DBRect bounds = coordinate.boundingBox(xyPoints);
        if (bounds != null) {
            return setXYBounds(bounds, borderMarginFactor);
        }
        return false;
    }

    /**
     * The waypoint must not be null; an invalid position leaves the view where it is.
     */
    public void zoomToWaypoint(Waypoint waypoint) {
        final DBPoint wgsCenter = waypoint.getPositionWGS();
        if (!WGSPoint.isValid(wgsCenter)) {
            return;
        }
        setWGSCenter(wgsCenter);
    }

    public boolean zoomToWaypoint(Waypoint waypoint, double scale) {
        final DBPoint wgsCenter = waypoint.getPositionWGS();
        if (!WGSPoint.isValid(wgsCenter)) {
            return false;
        }
        return setWGSCenter(wgsCenter, scale);
    }

    public boolean zoomToWaypoints(List<Waypoint> waypoints) {
        return zoomToWaypoints(new FList<>(waypoints));
    }

    /**
     * Positions are collected with compactMap and passed with referToLineAsWell false, so points
     * off the map do not cancel the zoom.
     */
    public boolean zoomToWaypoints(FList<Waypoint> waypoints) {
        return zoomToWGSPoints(waypoints.compactMap(Waypoint::getPositionWGS), false);
    }

    public boolean zoomToWaypoints(FList<Waypoint> waypoints, double scale) {
        return zoomToWGSPoints(waypoints.compactMap(Waypoint::getPositionWGS), false, scale, 0.9);
    }

    /**
     * Projects the map point to the screen and tests it against the region the map covers.
     */
    public boolean isUncoveredXY(DBPoint xyPoint) {
        final DBPoint screenPoint = getScreenPointWithMapPoint(xyPoint);
        return !doesScreenPointLieWithinMapRegion(screenPoint);
    }

    public boolean isUncoveredWGS(DBPoint wgsPoint) {
        final DBPoint xyPoint = coordinate.xyFromWGS(wgsPoint);
        return isUncoveredXY(xyPoint);
    }


    /**
     * Returns 2^-(level+1) times the pixel density; with density 2, level 0 gives 1.0 and level 2
     * gives 0.25.
     */
    public final double minimumZoomScale(int level) {
        double zoomScale = Math.pow(2.0f, (level+1) * -1);
        return zoomScale * getPixelDensity();
    }


    /**
     * With auto-rotation the base rotation already follows north, so the angle is used as given.
     * Otherwise the north angle at the centre is subtracted: 30 with north at 2 degrees from map
     * top gives 28.
     */
    public final void setRotationAngleInDegreesRelativeToTrueNorth(float trueNorthAngle, boolean animate) {
        if (autoRotateToNorth) {
            setRotationAngleRelativeToBaseRotation(trueNorthAngle, animate);
        } else {
            double northAngleRelativeToMapTop = getTrueNorthAngleAtCenterInDegreesRelativeToMapTop();
            float baseAngle = trueNorthAngle - (float) northAngleRelativeToMapTop;
            setRotationAngleRelativeToBaseRotation(baseAngle, animate);
        }
    }


    public final double getTrueNorthAngleAtCenterInDegreesRelativeToMapTop() {
        DBPoint wgsCenter = getWGSCenter();
        return coordinate.trueNorthAngleInDegreesWithWGS(wgsCenter);
    }

    // Returns the angle between the 'screen top' and true north, in degrees.
    public final double getTrueNorthAngleAtCenterInDegreesRelativeToScreenTop() {
        double trueNorthAngleInDegreesRelativeToMapTop = getTrueNorthAngleAtCenterInDegreesRelativeToMapTop();
        // Adds the rotable layer's current view rotation to the map-top angle.
        double baseRotationAngle = getRotableLayer().getRotation();
        return trueNorthAngleInDegreesRelativeToMapTop + baseRotationAngle;
    }


    /**
     * Returns 0 when auto-rotation is off. Otherwise it negates the true-north angle and folds it
     * once into range, so 3 degrees becomes 357; inputs within -360..360 end up within 0..360.
     */
    public final double baseRotationAngleInDegreesAtWGS(DBPoint wgsPoint) {
        if (!autoRotateToNorth) {
            return 0.0;
        }
        double result = -1.0 * coordinate.trueNorthAngleInDegreesWithWGS(wgsPoint);
        if (result < 0) {
            result += 360.0;
        }

        if (result > 360.0) {
            result -= 360.0;
        }
        return result;
    }


    /**
     * The pivot is moved before the view is centred, so the rotation turns about the anchor.
     */
    public void setRotationAnchorAtWGS(DBPoint wgsAnchor, boolean animate) {
        DBPoint xyAnchor = coordinate.xyFromWGS(wgsAnchor);
        getRotableLayer().setScaledPivot(xyAnchor);
        this.setXYCenter(xyAnchor, animate);
    }


    @Override
    protected void zOnScrollChanged() {
        updateAutomaticNorthRotation();
    }

    @Override
    protected void zOnZoomComplete() {
        updateAutomaticNorthRotation();
    }

    /**
     * Runs after every scroll and zoom. The flag makes any nested call that arrives while
     * setBaseRotationAngle runs return at once. With auto-rotation off it sets the base angle to
     * 0.
     */
    protected void updateAutomaticNorthRotation() {
        if (isUpdatingAutomaticNorthRotation) {
            return;
        }
        isUpdatingAutomaticNorthRotation = true;
        float baseAngle = (float) baseRotationAngleInDegreesAtWGS(getWGSCenter());
        setBaseRotationAngle(baseAngle, false);
        isUpdatingAutomaticNorthRotation = false;
    }

    /**
     * The angle that would apply with the view at xyPoint: the base rotation at that point plus
     * the user's rotation on top of it.
     */
    @Override
    protected double getProspectiveRotationAngleInRadians(DBPoint xyPoint) {
        if (autoRotateToNorth) {
            DBPoint wgsPoint = coordinate.wgsFromXY(xyPoint);
            double angleInDegreesRelativeToMapTop = baseRotationAngleInDegreesAtWGS(wgsPoint) + getRotationAngleRelativeToBaseRotation();
            return Math.toRadians(angleInDegreesRelativeToMapTop);
        } else {
            return super.getProspectiveRotationAngleInRadians(xyPoint);
        }
    }


    /**
     * Takes a horizontal span of pixelDiameter in XY units centred on xyPoint, so a diameter of 10
     * uses x-5 and x+5. It converts both ends to WGS and returns Distance.wgs between them.
     */
    public double getDistanceInKM(DBPoint xyPoint, double pixelDiameter) {
        double halfPixels = pixelDiameter/2.0;
        DBPoint xyPoint1 = new DBPoint(xyPoint.x - halfPixels, xyPoint.y);
        DBPoint xyPoint2 = new DBPoint(xyPoint.x + halfPixels, xyPoint.y);
        DBPoint wgsPoint1 = coordinate.wgsFromXY(xyPoint1);
        DBPoint wgsPoint2 = coordinate.wgsFromXY(xyPoint2);
        return Distance.wgs(wgsPoint1, wgsPoint2);
    }
}
