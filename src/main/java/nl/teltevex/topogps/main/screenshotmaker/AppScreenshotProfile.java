/*
 * Sets the app up to show one prepared scene, described by the public fields, for a given
 * screenshot type and map. show() first clears routes, waypoints, paths and map rotation. It then
 * applies, in order, the measurement system, dashboard panel, menu state, route planner, a route
 * from a GPX asset, the map center, a simulated GPS fix, a waypoint, a zoom adjustment, a plan,
 * and a recorded track. Because several of these steps move or zoom the map, a later one overrides
 * an earlier one. readRoute loads GPX files from the app assets for the route, the plan and the
 * recorded track.
 */
package nl.teltevex.topogps.main.screenshotmaker;

import android.content.Context;
import android.location.Location;
import android.view.View;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;
import nl.teltevex.topogps.main.screen.addons.menu.Menu;
import nl.teltevex.topogps.mapaddons.MapScale;
import nl.teltevex.topogps.mapaddons.NorthArrow;
import nl.teltevex.topogps.mapinfo.legend.LanguageCode;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteWithPath;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

public class AppScreenshotProfile {
    /**
     * gpsPosition and mapCenter hold latitude in x and longitude in y, as getLocation() reads
     * them.
     */
    public DBPoint gpsPosition = null;
    public DBPoint mapCenter = null;
    /**
     * compasHeading is used both as the location bearing and, negated, as the map rotation when
     * rotateMap is set.
     */
    public double compasHeading = 0;
    public boolean centerOnPosition = false;
    /**
     * zoomScale is multiplied by the map view's pixel density before it is passed to setWGSCenter,
     * and is passed as is to zoomToWaypoint.
     */
    public double zoomScale = 1.0;
    public boolean menuOpen = false;
    public boolean routePlanOpen = false;
    public String routeName = null;
    public String planName = null;
    public boolean rotateMap = false;
    /**
     * speed is in km/h and recordTime in minutes; both are converted before use.
     */
    public double speed = 0;
    public double recordTime = 0;
    public String recordName = null;
    public String searchQuery = null;
    public int dashboardPanelIndex = 0;
    public ProjectionID dashboardCoordinateModus = ProjectionID.WGS84_DEGREE_MINUTES_SECONDS;
    public Waypoint waypoint = null;
    public boolean showPayPerTileLayer = false;
    public FMap<LanguageCode, String> preferredPayPerTilePrices = null;
    public boolean zoomToMakeSharpest = false;

    private final MapID mapID;
    private final AppScreenshotType type;

    public AppScreenshotProfile(AppScreenshotType type, MapID mapID){
        this.mapID = mapID;
        this.type = type;
    }


    public AppScreenshotType getType(){
        return type;
    }


    public MapID getMapID(){
        return mapID;
    }

    /**
     * Resets the shared app state and rebuilds the scene, so calling it again for another profile
     * starts from the same empty base. The menu, dashboard, scale bar and north arrow are passed
     * in by the caller rather than taken from the app instance.
     */
    public void show(Context context, Menu menu, Dashboard dashboard, MapScale mapScale, NorthArrow northArrow){

        TopoGPSApp app = TopoGPSApp.getInstance(context);

        // Route path computation is switched to synchronous before any route is added here.
        app.getMapViewManager().getRouteManager().setComputePathsAsynchronously(false);
        app.getMapViewManager().getRouteManager().removeAllRoutes();

        // remove all waypoints
        app.getMapViewManager().getWaypointManager().removeAllWaypoints();

        // remove all paths
        app.getMapViewManager().getBaseLayerManager().getMapView().getPathLayer().clear();
        // set map to north-up
        app.getMapViewManager().getBaseLayerManager().getMapView().setRotationAngleRelativeToBaseRotation(0,false);
        // set system of measurement
        FormatSystemOfMeasurement systemOfMeasurement = getSystemOfMeasurement(app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID());
        // The same system is passed to the route manager, the dashboard and the scale bar so their
        // units agree.
        app.getMapViewManager().getRouteManager().setSystemOfMeasurement(systemOfMeasurement);
        dashboard.getControllerView().setSystemOfMeasurement(systemOfMeasurement);
        mapScale.setSystemOfMeasurement(systemOfMeasurement);
        // set dashboard
        DashboardPanelManager dashboardPanelManager = dashboard.getControllerView().getDashboardPanelManager();
        dashboardPanelManager.setCoordinatePanelIndex(2);
        dashboardPanelManager.setPanel(dashboardPanelIndex);
        float pixelDensity = app.getMapViewManager().getBaseLayerManager().getMapView().getPixelDensity();

        if (menuOpen){
            menu.open();
        } else {
            menu.close();
        }

        if (showPayPerTileLayer) {
            addTilePurchaseLayer(context,dashboard);
        }

        // route plan
        app.getMapViewManager().getRoutePlanner().reset();
        app.getMapViewManager().getRoutePlanner().setActive(routePlanOpen);

        // route
        double useScale = zoomScale;

        // A route that fails to load is skipped silently. With no routeName, the route distance is
        // set to NaN instead of keeping a value from an earlier scene.
        if (routeName != null) {
            Route route = readRoute(context,routeName,29);
            if (route != null) {
                app.getMapViewManager().getRouteManager().addRoute(route);
                app.getMapViewManager().getRouteManager().zoomToRouteWithLID(route.getLID());
            }
        } else {
            dashboardPanelManager.setRouteDistance(Double.NaN);
        }

        // This runs after the route zoom, so mapCenter overrides it. It is not applied when
        // showPayPerTileLayer is set.
        if (mapCenter != null && !showPayPerTileLayer) {
            app.getMapViewManager().getBaseLayerManager().getMapView().setWGSCenter(mapCenter,pixelDensity * useScale);
        }

        if (gpsPosition != null){
            // The simulated fix reaches the position marker, its heading and the dashboard.
            ExtendedLocation location = getLocation();
            // getLocation() returns null for an invalid position, in which case neither the
            // position manager nor the dashboard is updated.
            if (location != null) {
                app.getMapViewManager().getPositionManager().onLocationChanged(location);
                dashboardPanelManager.setPositionWGS(location.getPositionWGS());
            }

            if (centerOnPosition){
                app.getMapViewManager().getBaseLayerManager().getMapView().setWGSCenter(gpsPosition, pixelDensity * useScale);

                if (rotateMap) {
                    MapView mapView = app.getMapViewManager().getBaseLayerManager().getMapView();

                    // The center is reapplied after the rotation and again after the scale change,
                    // so the position stays in the middle throughout.
                    mapView.setWGSCenter(gpsPosition);
                    mapView.setRotationAngleRelativeToBaseRotation((float) -compasHeading, false);
                    mapView.setWGSCenter(gpsPosition);
                    // Example: a scale of 4.0 becomes 3.996.
                    mapView.setScaleFromCenter(mapView.getScale() * 0.999); // nudge the scale slightly
                    mapView.setWGSCenter(gpsPosition);
                }

            }
        }

        if (waypoint != null){
            app.getMapViewManager().getWaypointManager().addWaypoint(waypoint,true);
            // A waypoint zoom comes after the position centering, so it takes over the view.
            app.getMapViewManager().getBaseLayerManager().getMapView().zoomToWaypoint(waypoint, useScale);
        }

        if (zoomToMakeSharpest){
            int zoomLevel = app.getMapViewManager().getBaseLayerManager().getMapView().getZoomLevel();
            double minimumScale =  app.getMapViewManager().getBaseLayerManager().getMapView().minimumZoomScale(zoomLevel);
            // Keeps the current center and sets the scale 1% above the minimum for the current
            // zoom level; for example, a minimum of 2.0 gives 2.02.
            double scale = minimumScale * 1.01;
            DBPoint center = app.getMapViewManager().getBaseLayerManager().getMapView().getXYCenter();
            app.getMapViewManager().getBaseLayerManager().getMapView().setXYCenter(center, scale);
        }

        // plan
        if (planName != null) {
            // The plan is joined into the reset route planner, and its zoom runs last among the
            // map moves, overriding earlier centers and zooms.
            Route plan = readRoute(context,planName,30);
            if (plan != null) {
                app.getMapViewManager().getRoutePlanner().join(plan);
                app.getMapViewManager().getRoutePlanner().zoomToRoute();
            }
        }

        // record
        if (recordName != null) {
            // Minutes to seconds: 90 gives 5400.
            double recordTimeSeconds = recordTime * 60;
            dashboard.getControllerView().getDashboardPanelManager().setRecordTime(recordTimeSeconds);
            addRecordRoute(context,recordName,dashboardPanelManager);
        } else {
            // Without a recording, both record values are set to NaN so the dashboard does not
            // keep earlier ones.
            dashboard.getControllerView().getDashboardPanelManager().setRecordTime(Double.NaN);
            dashboard.getControllerView().getDashboardPanelManager().setRecordDistance(Double.NaN);
        }

        // The north arrow is only ever made visible here, never hidden.
        if (rotateMap){
            northArrow.setVisibility(View.VISIBLE);
        }

    }


    private FormatSystemOfMeasurement getSystemOfMeasurement(MapID baseLayerMapID){
        // Imperial units are used only for the UK_TOPO map on a device whose language is English;
        // every other case is metric.
        if ((baseLayerMapID == MapID.UK_TOPO) && (LanguageCode.deviceLanguageCode() == LanguageCode.ENGLISH)){
            return FormatSystemOfMeasurement.IMPERIAL;
        } else {
            return FormatSystemOfMeasurement.METRIC;
        }
    }


    /**
     * Returns null if the import fails or yields no route. Otherwise the first route gets the
     * given LID and the filename as its unique ID; show() uses 29 for the route and 30 for the
     * plan, and addRecordRoute uses 0.
     */
    private static Route readRoute(Context context, String filename, int lid){
        AssetGPXRouteReader reader = new AssetGPXRouteReader(context.getAssets());
        if (!reader.importRouteWithFilename(filename)){
            return null;
        }
        Route route = reader.getFirstRoute();
        if (route == null){
            return null;
        }

        route.setLID(lid);
        route.setMetadataTrackInfo();
        route.setUniqueID(filename);

        return route;
    }


    private ExtendedLocation getLocation(){
        if (gpsPosition == null){
            return null;
        }

        // Both a null and an invalid position yield null, so no fix is simulated.
        if (!WGSPoint.isValid(gpsPosition)){
            return null;
        }

        Location location = new Location("screenshot");
        location.setBearing((float)compasHeading);
        // Example: 18 km/h becomes 5 m/s.
        location.setSpeed((float)speed / 3.6f); // km/h -> m/s
        location.setLatitude(gpsPosition.x);
        location.setLongitude(gpsPosition.y);

        return new ExtendedLocation(location,0.0);
    }


    private void addRecordRoute(Context context,String filename,DashboardPanelManager dashboardPanelManager) {
        // The recorded track is drawn straight into the path layer with the user's record line
        // color and width, not added to the route manager.
        Route route = readRoute(context, filename, 0);
        if (route == null){
            return;
        }

        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(context);
        BaseMap baseMap = topoGPSApp.getMapViewManager().getBaseLayerManager().getMap();

        float screenDensity  = topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().getPixelDensity();
        // This path is always built with metric units and degrees, whatever system show() chose.
        RouteWithPath routeWithPath = new RouteWithPath(route,baseMap, screenDensity, false,false, FormatSystemOfMeasurement.METRIC, AngleFormat.DEGREES);

        Preferences preferences = new Preferences(context);
        routeWithPath.getRoutePath().setColor(preferences.getRecordLineColor());
        routeWithPath.getRoutePath().setLineWidth(preferences.getRecordLineWidth());

        // The path is computed before being added to the path layer, and the track's length is
        // shown as the record distance.
        routeWithPath.computeRoutePath();

        dashboardPanelManager.setRecordDistance(route.getLength());

        // set route path in mapView
        topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().getPathLayer().addRoutePath(routeWithPath.getRoutePath());
    }


    private void addTilePurchaseLayer(Context context, Dashboard dashboard){
        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(context);
        topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView();
    }


}
