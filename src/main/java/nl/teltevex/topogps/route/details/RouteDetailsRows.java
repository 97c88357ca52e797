/*
 * Builds and holds the table rows for a route's details screen. The constructor builds the
 * optional rows once from the route and the current map state, leaving a row null when it has
 * nothing to show. createNodeNetworkRow can add one more row after that. Each call to getRows
 * refreshes the title row's text and returns the rows in a fixed order. For folder routes it
 * returns only the title, images and description rows. Callers reach the cache and shopping-cart
 * rows through the getters and give both rows the same listener through setButtonRowListener.
 */
package nl.teltevex.topogps.route.details;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.util.Linkify;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerSelector;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.plot.PlotData;
import nl.teltevex.topogps.plot.PlotDataFactory;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.routeimport.RouteSubtitleCreator;
import nl.teltevex.topogps.table.ButtonRowListener;
import nl.teltevex.topogps.table.ImagesScrollViewRow;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleButtonRow;
import nl.teltevex.topogps.table.TitleDescriptionRow;
import nl.teltevex.topogps.table.TitlePlotRow;
import nl.teltevex.topogps.table.TitleSubTitleButtonRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

public class RouteDetailsRows {

    /**
     * Ids given to the rows built here. The two button ids go to the cache and shopping-cart rows.
     * Of the three plot ids, which one is used depends on which plot could be built.
     */
    public static final int CACHE_BUTTON_ROW_ID     = 3;
    public static final int SHOPPING_CART_BUTTON_ROW_ID = 8;
    public static final int ELEVATION_ROW_ID        = 10;
    public static final int ALTITUDE_ROW_ID         = 11;
    public static final int SPEED_ROW_ID            = 12;

    /**
     * Built up front with empty text, so it is never null and is always the first row.
     * updateTitleRow fills it in on every getRows call.
     */
    private       TitleDescriptionRow   titleRow = new TitleDescriptionRow("", "", 0); // updateble row
    private       TitleDescriptionRow   descriptionRow = null; 
    private       TitleSubTitleButtonRow cacheButtonRow = null; // updateble row
    private       TitleButtonRow        shoppingCartRow = null; // updateble row

    private       ImagesScrollViewRow   imagesScrollViewRow = null;

    /**
     * Stays null, and is left out of getRows, until createNodeNetworkRow is called.
     */
    private       TitleDescriptionRow   nodeNetworkRow = null;
    private       TitlePlotRow          heightRow      = null;
    private       TitlePlotRow          speedRow       = null;

    private final Route                 route;
    private final SystemOfMeasurementFormatter formatter;
    private final RouteSubtitleCreator  subtitleCreator;

    public RouteDetailsRows(Route                        route,
                            MapViewManager               mapViewManager,
                            Context                      context,
                            RouteSubtitleCreator         subtitleCreator,
                            SystemOfMeasurementFormatter formatter){
        this.route = route;
        this.formatter = formatter;
        this.subtitleCreator = subtitleCreator;

        // Sub rows.
        Resources resources = context.getResources();
        // Each create call is independent and may return null. A null row is simply skipped later,
        // in getRows and in the setters.
        imagesScrollViewRow = createImagesRow(resources, route);
        descriptionRow = createDescriptionRow(resources, route);
        cacheButtonRow = createCacheRow(resources, mapViewManager);
        shoppingCartRow = createShoppingCartRow(resources, mapViewManager);
        // Height and speed.
        heightRow = createAltitudeOrElevationRow(resources, formatter, route);
        speedRow = createSpeedRow(resources, formatter, route);
    }

    public FList<TableRow> getRows() {
        updateTitleRow();
        FList<TableRow> r = new FList<>(6);
        // Rows are added in display order: title, images, description, then the route-only rows.
        r.add(titleRow);
        r.addIfNotNull(imagesScrollViewRow);
        r.addIfNotNull(descriptionRow);

        // Folders get no node network, plot or button rows, even when those rows were built.
        if (!route.isFolder()) {
            r.addIfNotNull(nodeNetworkRow);
            r.addIfNotNull(heightRow);
            r.addIfNotNull(speedRow);
            r.addIfNotNull(cacheButtonRow);
            r.addIfNotNull(shoppingCartRow);
        }
        return r;
    }

    public TitleSubTitleButtonRow getCacheButtonRow() {
        return cacheButtonRow;
    }

    public TitleButtonRow getShoppingCartRow() {
        return shoppingCartRow;
    }

    public void setParentActivity(Activity activity){
        // Only the images row takes the activity. When the route has no images this does nothing.
        if (imagesScrollViewRow != null) {
            imagesScrollViewRow.setParentActivity(activity);
        }
    }

    public void setButtonRowListener(ButtonRowListener buttonRowListener){
        // One listener serves both button rows. The rows were created with distinct ids,
        // CACHE_BUTTON_ROW_ID and SHOPPING_CART_BUTTON_ROW_ID.
        if (cacheButtonRow != null) {
            cacheButtonRow.setButtonRowListener(buttonRowListener);
        }
        if (shoppingCartRow != null) {
            shoppingCartRow.setButtonRowListener(buttonRowListener);
        }
    }

    public Route getRoute() {
        return route;
    }

    public void destroy(){}

    private void updateTitleRow(){

        // Falls back to the literal "Route" when the title is null or empty. For example, a title
        // of "" yields "Route", while "Dunes" yields "Dunes".
        String title = "Route";
        if (route.getTitle() != null) {
            if (!route.getTitle().isEmpty()) {
                title = route.getTitle();
            }
        }
        // subtitle
        String subTitle = subtitleCreator.makeSubtitleForRouteDetails(route, formatter);
        titleRow.setTitle(title);
        titleRow.setDescription(subTitle);
    }

    private static ImagesScrollViewRow createImagesRow(Resources resources, Route route){
        // Collect images
        ArrayList<String> imagePaths = new ArrayList<>();
        // Collects image paths across all waypoints in waypoint order. A waypoint whose image list
        // is null, or an item whose path is null, is skipped. For example, waypoint A with paths
        // p1 and null, plus waypoint B with a null list, gives the single path p1.
        for(Waypoint waypoint : route.getWaypoints()){
            if (waypoint.getImageItems() == null) {continue;}
            for (ImageItem item : waypoint.getImageItems()){
                if (item.getPath() != null) {
                    imagePaths.add(item.getPath());
                }
            }
        }
        // With no paths the row is not built, and getRows omits it.
        if (imagePaths.size() == 0) {
            return null;
        }
        DisplayProperties displayProperties = new DisplayProperties(resources);
        ImagesScrollViewRow imagesScrollViewRow = new ImagesScrollViewRow(displayProperties);
        for (String s : imagePaths){
            imagesScrollViewRow.addImageWithPath(s);
        }
        return imagesScrollViewRow;
    }

    protected static TitleDescriptionRow createDescriptionRow(Resources resources, Route route){
        // A null or empty description gives no row. Linkify.ALL turns web addresses, email
        // addresses, phone numbers and map addresses in the text into links.
        if (route.getDescription() == null){return null;}
        if (route.getDescription().isEmpty()){return null;}
        String title = resources.getString(R.string.general_Description);
        return new TitleDescriptionRow(title, route.getDescription(), Linkify.ALL, 1);
    }

    protected static TitleSubTitleButtonRow createCacheRow(
            Resources resources,
            MapViewManager mapViewManager
    ){
        String cacheRowTitle = getCacheRowTitle(resources, mapViewManager);
        // The subtitle and button text are placeholders. The caller updates this row later through
        // getCacheButtonRow.
        String subtitle      = resources.getString(R.string.routeDetails_Cached) + ": " + "..%";
        String buttonTitle   = resources.getString(R.string.cache_calculating);
        TitleSubTitleButtonRow titleSubTitleButtonRow = new TitleSubTitleButtonRow(
                cacheRowTitle,
                subtitle,
                buttonTitle,
                null,
                CACHE_BUTTON_ROW_ID);
        // The button starts disabled, so it cannot be pressed while the values are still
        // placeholders.
        titleSubTitleButtonRow.setButtonEnabled(false);
        return titleSubTitleButtonRow;
    }

    private static String getCacheRowTitle(Resources resources, MapViewManager mapViewManager) {
        String cacheRowTitle = resources.getString(R.string.routeDetails_mapTilesMap);
        // Append the (short) title of the current base map, if any
        BaseMap baseMap = mapViewManager.getBaseLayerManager().getMap();
        // The short title is preferred, with the full title as fallback. If the short title is
        // "X", the result is the base string followed by " (X)". If both titles are null, the base
        // string is used unchanged.
        String shortTitle = baseMap.getShortTitle(resources);
        if (shortTitle == null) { shortTitle = baseMap.getTitle(resources); }
        if (shortTitle != null){
            cacheRowTitle = cacheRowTitle + " (" + shortTitle + ")";
        }
        return cacheRowTitle;
    }

    protected static TitleButtonRow createShoppingCartRow(
            Resources resources,
            MapViewManager mapViewManager
    ){
        // Without a tile purchase layer there is no row, and the shopping-cart getter returns
        // null.
        if (mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().getTilePurchaseLayer() == null) {
            return null;
        }
        String title = resources.getString(R.string.routeDetails_forSaleTiles);
        String buttonTitle = resources.getString(R.string.routeDetails_putIntoShoppingCart);
        TitleButtonRow titleButtonRow = new TitleButtonRow(
                title,
                buttonTitle,
                SHOPPING_CART_BUTTON_ROW_ID, null);
        // Starts disabled, like the cache button, until the caller enables it.
        titleButtonRow.setButtonEnabled(false);
        return titleButtonRow;
    }

    private String getNodeNetworkCellTitle(Resources resources, AppLayerID appLayerID) {
        // Bicycle and hiking networks use their own string resources. Any other id takes the title
        // of the layer that AppLayerSelector returns for it.
        switch (appLayerID) {
            case BICYCLE_NODE_NETWORK: {
                return resources.getString(R.string.layers_BicycleNodes);
            }
            case HIKING_NODE_NETWORK: {
                return resources.getString(R.string.layers_HikingNodes);
            }
            default: { return AppLayerSelector.getLayer(appLayerID).getTitle(resources); }
        }
    }

    /**
     * Meant to be called after construction. It replaces any earlier node network row, and the
     * change shows up on the next getRows call. It uses the instance formatter passed to the
     * constructor.
     */
    public void createNodeNetworkRow(Resources resources, AppLayerID appLayerID, NodeNetworkTrack nodeNetworkTrack){
        String nodeNetworkDescription   = nodeNetworkTrack.getDescription(false, formatter);
        nodeNetworkRow = new TitleDescriptionRow(getNodeNetworkCellTitle(resources, appLayerID), nodeNetworkDescription, 0);
    }

    public static TitlePlotRow createAltitudeOrElevationRow(
            Resources resources,
            SystemOfMeasurementFormatter systemOfMeasurementFormatter,
            Route route
    ){
        // Try altitude first
        PlotData altitudePlotData = PlotDataFactory.createAltitudeDistanceData(route.getTracks(), systemOfMeasurementFormatter);
        // Altitude is tried first, and elevation only when altitude data cannot be presented. The
        // row id, ALTITUDE_ROW_ID or ELEVATION_ROW_ID, records which plot was chosen.
        if (altitudePlotData.isPresentable()) {
            return new TitlePlotRow(resources.getString(R.string.route_altitudeProfile), altitudePlotData, ALTITUDE_ROW_ID);
        }

        // If we cannot create an altitude plot cell, go for elevation...
        PlotData elevationPlotData = PlotDataFactory.createElevationDistanceData(route.getTracks(), systemOfMeasurementFormatter);
        if (elevationPlotData.isPresentable()) {
            return new TitlePlotRow(resources.getString(R.string.route_elevationProfile), elevationPlotData, ELEVATION_ROW_ID);
        }

        // Neither profile can be presented, so getRows leaves the height row out.
        return null;
    }

    public static TitlePlotRow createSpeedRow(
            Resources                     resources,
            SystemOfMeasurementFormatter  systemOfMeasurementFormatter,
            Route                         route
    ){
        // The speed is computed from the route's tracks and plotted against distance. There is no
        // row when that data cannot be presented.
        PlotData plotData =  PlotDataFactory.createComputedSpeedDistanceData(route.getTracks(), systemOfMeasurementFormatter);
        if (plotData.isPresentable()) {
            return new TitlePlotRow(resources.getString(R.string.positionMarkerInfo_speed), plotData, SPEED_ROW_ID);
        }
        return null;
    }

}
