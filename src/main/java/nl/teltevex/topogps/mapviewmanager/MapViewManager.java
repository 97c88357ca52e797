/*
 * Builds one map's base layer and hangs the position, waypoint, route, route planner and app-layer
 * managers on the base layer's current map view. When the base layer switches to another map view,
 * its listener rebuilds the app layer on the new view, hands the view to each manager and redraws
 * the recorded route, so every part draws on the view that is shown. It also restores and saves
 * the map's state (map, centre, scale, last position). It redraws the route being recorded
 * whenever the record manager reports an update. Call destroy when the map is no longer used.
 */
package nl.teltevex.topogps.mapviewmanager;

import android.content.Context;

import java.util.ArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.cache.CacheDirectories;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.record.RecordManager;
import nl.teltevex.topogps.location.record.RecordManagerListener;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDataManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayersLayer;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RouteManager;
import nl.teltevex.topogps.routeplanner.RoutePlanner;
import nl.teltevex.topogps.route.RouteWithPath;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.Mapper;
import nl.teltevex.topogps.tools.functional.Predicate;
import nl.teltevex.topogps.waypoint.WaypointManager;

/**
 * Owns one map: the base layer (map view and tiles), the own position on it, and the routes and
 * waypoints shown. When the base layer changes to another map view, all of them move along.
 */
public class MapViewManager {

    /**
     * Also handed to the base layer manager, and checked again in setState before a saved map is
     * opened.
     */
    private final Predicate<MapID> mayOpenMap;
    private final MapViewContainer mapViewContainer;
    private final BaseLayerManager baseLayerManager;
    private final MapViewPositionManager positionManager;
    private final WaypointManager waypointManager;
    private final RouteManager routeManager;
    private final RoutePlanner routePlanner;
    /**
     * Not final: replaced by a new layer each time the map view changes, after the old one is
     * removed.
     */
    private AppLayersLayer appLayersLayer;
    /**
     * Null until setRecordManager is called; until then showRecordedRoute only clears the record
     * path.
     */
    private RecordManager recordManager;
    /**
     * Supplies the record line's colour and width; set together with recordManager, so it is
     * present whenever a recording is drawn.
     */
    private Preferences recordPreferences;
    /** The restored position, kept until a new fix arrives. */
    private DBPoint restoredPositionWGS;

    /** mayOpenMap tells which maps the user may open, tileAccess which tiles (the map access). */
    public MapViewManager(Context context, float pixelDensity, CacheDirectories cacheDirectories, Predicate<MapID> mayOpenMap,
                          Mapper<MapID, TileAccessTable> tileAccess, MapID mapID) {
        this.mayOpenMap = mayOpenMap;
        this.mapViewContainer = new MapViewContainer(context);
        // The base layer manager creates the first map view, which every manager below is built
        // on, so it must come before them.
        this.baseLayerManager = new BaseLayerManager(context, mapViewContainer, pixelDensity, cacheDirectories, mayOpenMap, tileAccess, mapID);
        MapView mapView = baseLayerManager.getMapView();
        this.positionManager = new MapViewPositionManager(context, mapView);
        this.waypointManager = new WaypointManager(context, mapView);
        // The route manager and the route planner share the position manager's to-go distance
        // manager.
        this.routeManager = new RouteManager(mapView, waypointManager, positionManager.getToGoDistanceManager());
        AppLayerDataManager appLayerDataManager = TopoGPSApp.getInstance(context).getAppLayerDataManager();
        this.appLayersLayer = new AppLayersLayer(mapView, appLayerDataManager);
        this.routePlanner = new RoutePlanner(mapView, positionManager.getToGoDistanceManager(), appLayerDataManager);
        // Runs each time the base layer puts a new map view in place: the old app layer is removed
        // first so it does not stay behind, each manager is pointed at the new view, and the
        // recorded path is rebuilt for the new view's map and path layer.
        baseLayerManager.setMapViewListener(newMapView -> {
            appLayersLayer.remove();
            appLayersLayer = new AppLayersLayer(newMapView, appLayerDataManager);
            positionManager.setMapView(newMapView);
            waypointManager.setMapView(newMapView);
            routeManager.setMapView(newMapView);
            routePlanner.setMapView(newMapView);
            showRecordedRoute();
        });
    }

    /** The view that shows the map view of the current map. */
    public MapViewContainer getMapViewContainer() {
        return mapViewContainer;
    }

    public BaseLayerManager getBaseLayerManager() {
        return baseLayerManager;
    }

    public MapViewPositionManager getPositionManager() {
        return positionManager;
    }

    public WaypointManager getWaypointManager() {
        return waypointManager;
    }

    public RouteManager getRouteManager() {
        return routeManager;
    }

    public RoutePlanner getRoutePlanner() {
        return routePlanner;
    }

    /** Shows the route being recorded in the record line's colour and width, as it grows. */
    public void setRecordManager(RecordManager recordManager, Preferences preferences) {
        this.recordManager = recordManager;
        this.recordPreferences = preferences;
        // Each recording update rebuilds the whole record path; the background-problem callback is
        // ignored here.
        recordManager.addListener(new RecordManagerListener() {
            @Override
            public void didDetectBackgroundRecordingProblem() {
            }

            @Override
            public void recordManagerDidUpdate(RecordManager manager) {
                showRecordedRoute();
            }
        });
        // Draws at once, so a recording already running shows without waiting for the next update.
        showRecordedRoute();
    }

    private void showRecordedRoute() {
        MapView mapView = baseLayerManager.getMapView();
        // With no record manager, or no running recording, the record path is cleared, so a
        // stopped recording disappears from the map.
        if (recordManager == null || !recordManager.isRecording()) {
            mapView.getPathLayer().setRecordPath(null);
            return;
        }
        // Built for the current map and pixel density so its points fall on this map's pixels;
        // only the path is used from it, with units and angle format fixed to metric and degrees.
        RouteWithPath recorded = new RouteWithPath(recordManager.getRoute(), mapView.getMap(), mapView.getPixelDensity(), false, false,
                FormatSystemOfMeasurement.METRIC, AngleFormat.DEGREES);
        recorded.getRoutePath().setColor(recordPreferences.getRecordLineColor());
        recorded.getRoutePath().setLineWidth(recordPreferences.getRecordLineWidth());
        recorded.computeRoutePath();
        mapView.getPathLayer().setRecordPath(recorded.getRoutePath());
    }

    /** Frames the route being recorded; false when none is recorded or it has no point on the map. */
    public boolean zoomToRecordedRouteIfPossible() {
        if (recordManager == null || !recordManager.isRecording()) return false;
        ArrayList<DBPoint> points = new ArrayList<>();
        // Collects the WGS84 positions of the points of every track into one list, so a recording
        // with several tracks is framed as a whole.
        for (RouteTrack track : recordManager.getRoute().getTracks().getTracks()) {
            points.addAll(track.getTrackPoints().map(RouteItem::getPositionWGS));
        }
        // The empty check comes first, so zoomToWGSPoints is never called without points;
        // otherwise its own result is returned.
        return !points.isEmpty() && baseLayerManager.getMapView().zoomToWGSPoints(points, false);
    }

    /** Which maps the user may open (the map access); other map views of the app use it too. */
    public Predicate<MapID> getMayOpenMap() {
        return mayOpenMap;
    }

    /** The saved map is opened only while the user may open it. */
    public void setState(MapViewState state, MapViewState.MapCenterPreference mapCenterPreference) {
        // A saved map the user may no longer open is skipped and the current base map stays, but
        // the centre and scale below are still applied to it.
        if (state.mapID != null && mayOpenMap.test(state.mapID)) {
            baseLayerManager.changeMap(state.mapID);
        }
        // Kept so that getState can save this position again if no new location has arrived by
        // then.
        restoredPositionWGS = state.lastKnownPositionWGS;
        DBPoint center = state.centerWGS;
        // Example: with LAST_KNOWN_POSITION and a valid saved position the map centres on that
        // position even if the saved centre was elsewhere; with an invalid position it falls back
        // to the saved centre.
        if (mapCenterPreference == MapViewState.MapCenterPreference.LAST_KNOWN_POSITION && WGSPoint.isValid(state.lastKnownPositionWGS)) {
            center = state.lastKnownPositionWGS;
        }
        MapView mapView = baseLayerManager.getMapView();
        // A never-saved or invalid centre leaves the map where it is; the scale is then ignored as
        // well.
        if (!WGSPoint.isValid(center)) return;
        // NaN (never saved) and non-positive scales fail this test and take the centring call
        // without a scale.
        if (state.scale > 0) {
            mapView.setWGSCenter(center, state.scale);
        } else {
            mapView.setWGSCenter(center, false);
        }
    }

    public MapViewState getState() {
        MapView mapView = baseLayerManager.getMapView();
        ExtendedLocation location = positionManager.getLastKnownLocation();
        // Prefers a live fix; without one the restored position is saved again, so it survives
        // restarts that get no fix.
        DBPoint position = location != null ? location.getPositionWGS() : restoredPositionWGS;
        return new MapViewState(baseLayerManager.getBaseLayerMapID(), mapView.getWGSCenter(), mapView.getScale(), position);
    }

    public void destroy() {
        // The app layer is removed before the base layer is torn down.
        appLayersLayer.remove();
        baseLayerManager.destroy();
    }
}
