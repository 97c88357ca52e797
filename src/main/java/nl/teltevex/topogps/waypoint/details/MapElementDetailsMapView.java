package nl.teltevex.topogps.waypoint.details;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.routeimport.TopoRouteMetaData;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.tools.ViewTools;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * The small map on details screens, as a table row: a map view of its own (own MapViewManager,
 * same map access and tile cache as the app's map) that shows the route or waypoint of the
 * screen, on the best map for it that the user may open.
 */
public class MapElementDetailsMapView {

    private final MapViewManager mapViewManager;
    private final MapRow row = new MapRow();

    public MapElementDetailsMapView(Activity activity, MapID mapID) {
        TopoGPSApp app = TopoGPSApp.getInstance(activity);
        mapViewManager = new MapViewManager(activity, activity.getResources().getDisplayMetrics().density,
                app.getCacheDirectoriesManager().getCacheDirectories(), app.getMapViewManager().getMayOpenMap(),
                app.getMapAccess()::tileAccessTable, mapID);
        mapViewManager.getRouteManager().setSystemOfMeasurement(app.getPreferences().getSystemOfMeasurement());
    }

    /**
     * The app's current map when it covers the route's centre (or the centre is unknown), else
     * the first detailed map covering it that the user may open, else the current map.
     */
    public static MapID suggestedInitialMapID(Context context, TopoRouteMetaData metaData) {
        MapViewManager appMapViewManager = TopoGPSApp.getInstance(context).getMapViewManager();
        MapID current = appMapViewManager.getBaseLayerManager().getBaseLayerMapID();
        DBPoint center = metaData.getCenterWGS();
        if (center == null || MapSelector.getMapWithID(current).coversWGS(center)) return current;
        for (MapID mapID : MapSets.detailedMaps) {
            if (appMapViewManager.getMayOpenMap().test(mapID) && MapSelector.getMapWithID(mapID).coversWGS(center)) return mapID;
        }
        return current;
    }

    public MapViewManager getMapViewManager() {
        return mapViewManager;
    }

    public TableRow getTableRow() {
        return row;
    }

    private MapView getMapView() {
        return mapViewManager.getBaseLayerManager().getMapView();
    }

    /** Shows the route alone, framed. */
    public void setRoute(Route route) {
        mapViewManager.getRouteManager().removeAllRoutes();
        mapViewManager.getBaseLayerManager().changeToBestMapForRoute(route);
        mapViewManager.getRouteManager().addRoute(route, false);
        mapViewManager.getRouteManager().zoomToRouteWithLID(route.getLID());
        row.showCurrentMapView();
    }

    /** Removes what is shown and frames the route's bounds, when known. */
    public void clearAndZoomTo(TopoRouteMetaData metaData) {
        mapViewManager.getRouteManager().removeAllRoutes();
        DBPoint center = metaData.getCenterWGS();
        if (center != null) {
            mapViewManager.getBaseLayerManager().changeToBestMap(center);
            ArrayList<DBPoint> corners = new ArrayList<>();
            corners.add(new DBPoint(metaData.bounds.south_lat, metaData.bounds.west_lon));
            corners.add(new DBPoint(metaData.bounds.north_lat, metaData.bounds.east_lon));
            getMapView().zoomToWGSPoints(corners, false);
        }
        row.showCurrentMapView();
    }

    /** Shows the waypoint alone, centred. */
    public void setWaypoint(Waypoint waypoint) {
        mapViewManager.getWaypointManager().removeAllWaypoints();
        mapViewManager.getBaseLayerManager().changeToBestMap(waypoint.getPositionWGS());
        mapViewManager.getWaypointManager().addWaypoint(waypoint, false);
        getMapView().setWGSCenter(waypoint.getPositionWGS(), false);
        row.showCurrentMapView();
    }

    /** Holds the current map view; a change to a better map brings a new one. */
    private class MapRow extends TableRow {

        MapRow() {
            super(0);
        }

        void showCurrentMapView() {
            update();
        }

        @Override
        protected int getLayoutResourceID() {
            return R.layout.row_map;
        }

        @Override
        protected void bind() {
            ViewGroup container = (ViewGroup) view;
            MapView mapView = getMapView();
            if (mapView.getParent() == container) return;
            container.removeAllViews();
            ViewTools.removeFromParent(mapView);
            container.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    }
}
