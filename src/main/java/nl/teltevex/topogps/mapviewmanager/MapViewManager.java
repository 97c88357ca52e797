package nl.teltevex.topogps.mapviewmanager;

import android.content.Context;

import nl.teltevex.topogps.cache.CacheDirectories;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.route.RouteManager;
import nl.teltevex.topogps.tools.functional.Predicate;
import nl.teltevex.topogps.waypoint.WaypointManager;

/**
 * Owns one map: the base layer (map view and tiles), the own position on it, and the routes and
 * waypoints shown. When the base layer changes to another map view, all of them move along.
 */
public class MapViewManager {

    private final Predicate<MapID> mayOpenMap;
    private final BaseLayerManager baseLayerManager;
    private final MapViewPositionManager positionManager;
    private final WaypointManager waypointManager;
    private final RouteManager routeManager;
    /** The restored position, kept until a new fix arrives. */
    private DBPoint restoredPositionWGS;

    /** mayOpenMap tells which maps the user may open (the map access). */
    public MapViewManager(Context context, float pixelDensity, CacheDirectories cacheDirectories, Predicate<MapID> mayOpenMap, MapID mapID) {
        this.mayOpenMap = mayOpenMap;
        this.baseLayerManager = new BaseLayerManager(context, null, pixelDensity, cacheDirectories, mayOpenMap, mapID);
        MapView mapView = baseLayerManager.getMapView();
        this.positionManager = new MapViewPositionManager(context, mapView);
        this.waypointManager = new WaypointManager(context, mapView);
        this.routeManager = new RouteManager(mapView, waypointManager, positionManager.getToGoDistanceManager());
        baseLayerManager.setMapViewListener(newMapView -> {
            positionManager.setMapView(newMapView);
            waypointManager.setMapView(newMapView);
            routeManager.setMapView(newMapView);
        });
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

    /** The saved map is opened only while the user may open it. */
    public void setState(MapViewState state, MapViewState.MapCenterPreference mapCenterPreference) {
        if (state.mapID != null && mayOpenMap.test(state.mapID)) {
            baseLayerManager.changeMap(state.mapID);
        }
        restoredPositionWGS = state.lastKnownPositionWGS;
        DBPoint center = state.centerWGS;
        if (mapCenterPreference == MapViewState.MapCenterPreference.LAST_KNOWN_POSITION && WGSPoint.isValid(state.lastKnownPositionWGS)) {
            center = state.lastKnownPositionWGS;
        }
        MapView mapView = baseLayerManager.getMapView();
        if (!WGSPoint.isValid(center)) return;
        if (state.scale > 0) {
            mapView.setWGSCenter(center, state.scale);
        } else {
            mapView.setWGSCenter(center, false);
        }
    }

    public MapViewState getState() {
        MapView mapView = baseLayerManager.getMapView();
        ExtendedLocation location = positionManager.getLastKnownLocation();
        DBPoint position = location != null ? location.getPositionWGS() : restoredPositionWGS;
        return new MapViewState(baseLayerManager.getBaseLayerMapID(), mapView.getWGSCenter(), mapView.getScale(), position);
    }

    public void destroy() {
        baseLayerManager.destroy();
    }
}
