/*
 * Builds the table rows for route details. A downloaded Route gets title, images, description,
 * profile plot and speed plot rows, and metadata alone gets title and description rows. Each
 * creator returns null when it has nothing to show, and that result goes to addIfNotNull. The plot
 * rows carry ids 10 to 12, which the details activity's click handler matches to pick a profile
 * type. The images row is kept in a field so a later setParentActivity call reaches it.
 */
package nl.teltevex.topogps.route.routeimport.toporoutedetails;

import android.content.res.Resources;
import android.text.util.Linkify;

import androidx.appcompat.app.AppCompatActivity;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.plot.PlotData;
import nl.teltevex.topogps.plot.PlotDataFactory;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.routeimport.RouteSubtitleCreator;
import nl.teltevex.topogps.route.routeimport.TopoRouteMetaData;
import nl.teltevex.topogps.table.ImagesScrollViewRow;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleDescriptionRow;
import nl.teltevex.topogps.table.TitlePlotRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

public class TopoRouteDetailsRows {

    /**
     * These ids are the row ids the activity's click handler switches on, so they must stay
     * distinct.
     */
    public static final int ELEVATION_ROW_ID = 10;
    public static final int ALTITUDE_ROW_ID = 11;
    public static final int SPEED_ROW_ID = 12;

    private final Resources r;
    private final SystemOfMeasurementFormatter formatter;
    /**
     * The images row from the last createRows(Route) call, or null when that route had no image
     * paths.
     */
    private ImagesScrollViewRow imagesScrollViewRow = null;
    private AppCompatActivity parentActivity;

    public TopoRouteDetailsRows(Resources r, SystemOfMeasurementFormatter formatter) {
        this.r = r;
        this.formatter = formatter;
    }

    public void setParentActivity(AppCompatActivity parentActivity) {
        this.parentActivity = parentActivity;
        if (imagesScrollViewRow != null) {
            imagesScrollViewRow.setParentActivity(parentActivity);
        }
    }

    public FList<TableRow> createRows(Route route) {
        final FList<TableRow> rows = new FList<>();

        // The order of these calls is the order of the rows on screen.
        rows.addIfNotNull(createTitleRow(route));
        rows.addIfNotNull(createImagesRow(route));
        rows.addIfNotNull(createDescriptionRow(route));
        rows.addIfNotNull(createAltitudeOrElevationRow(r, formatter, route));
        rows.addIfNotNull(createSpeedRow(r, formatter, route));

        return rows;
    }

    public FList<TableRow> createRows(TopoRouteMetaData metaData) {
        final FList<TableRow> rows = new FList<>();

        rows.addIfNotNull(createTitleRow(metaData));
        rows.addIfNotNull(createDescriptionRow(metaData));
        return rows;
    }

    private TableRow createTitleRow(Route route) {
        // A null or empty title falls back to the literal "Route".
        final String title = (route.getTitle() != null) && !route.getTitle().isEmpty() ? route.getTitle() : "Route";
        final String subtitle = (new RouteSubtitleCreator(r)).makeSubtitleForRouteDetails(route, formatter);
        return new TitleDescriptionRow(title, subtitle, 0);
    }

    private TableRow createTitleRow(TopoRouteMetaData metaData) {
        final String title = (metaData.title != null) && !metaData.title.isEmpty() ? metaData.title : "Route";
        final String subtitle = (new RouteSubtitleCreator(r)).makeSubtitleForTopoRouteDetails(metaData, formatter);
        return new TitleDescriptionRow(title, subtitle, 0);
    }

    protected TableRow createDescriptionRow(Route route) {
        if ((route.getDescription() == null) || route.getDescription().isEmpty()) {
            return null; // no data
        }
        // Linkify.ALL makes web addresses, e-mail addresses, phone numbers and map addresses in
        // the description clickable.
        return new TitleDescriptionRow(r.getString(R.string.general_Description), route.getDescription(), Linkify.ALL, 1);
    }

    protected TableRow createDescriptionRow(TopoRouteMetaData metaData) {
        if ((metaData.description == null) || metaData.description.isEmpty()) {
            return null; // no data
        }
        return new TitleDescriptionRow(r.getString(R.string.general_Description), metaData.description, Linkify.ALL, 1);
    }

    private TableRow createImagesRow(Route route) {
        ArrayList<String> pathList = new ArrayList<>();

        // Collects the non-null image paths of all waypoints in order. Waypoints with a null image
        // list are skipped.
        for (Waypoint waypoint : route.getWaypoints()) {
            if (waypoint.getImageItems() == null) {
                continue;
            }
            for (ImageItem imageItem : waypoint.getImageItems()) {
                if (imageItem.getPath() != null) {
                    pathList.add(imageItem.getPath());
                }
            }
        }

        if (pathList.size() == 0) {
            // With no images, the old row is detached from the activity and dropped, so
            // setParentActivity no longer reaches it.
            if (imagesScrollViewRow != null) {
                imagesScrollViewRow.setParentActivity(null);
            }
            imagesScrollViewRow = null;
            return null;
        }

        // A new row is built on every call, so repeating setup never adds images twice.
        imagesScrollViewRow = new ImagesScrollViewRow(new DisplayProperties(r));

        for (String path : pathList) {
            imagesScrollViewRow.addImageWithPath(path);
        }

        imagesScrollViewRow.setParentActivity(parentActivity);
        return imagesScrollViewRow;
    }

    public static TitlePlotRow createAltitudeOrElevationRow(Resources r, SystemOfMeasurementFormatter formatter, final Route route) {
        // Altitude is preferred. The elevation profile is only tried when the altitude data is not
        // presentable, and neither being presentable gives no row.
        final PlotData altitudeData = PlotDataFactory.createAltitudeDistanceData(route.getTracks(), formatter);
        if (altitudeData.isPresentable()) {
            return new TitlePlotRow(r.getString(R.string.route_altitudeProfile), altitudeData, ALTITUDE_ROW_ID);
        }
        final PlotData elevationData = PlotDataFactory.createElevationDistanceData(route.getTracks(), formatter);
        if (elevationData.isPresentable()) {
            return new TitlePlotRow(r.getString(R.string.route_elevationProfile), elevationData, ELEVATION_ROW_ID);
        }
        return null;
    }

    public static TitlePlotRow createSpeedRow(Resources r, SystemOfMeasurementFormatter formatter, final Route route) {
        // The speed is computed from the tracks and plotted against distance. The row is left out
        // when that data is not presentable.
        final PlotData speedData = PlotDataFactory.createComputedSpeedDistanceData(route.getTracks(), formatter);
        if (speedData.isPresentable()) {
            return new TitlePlotRow(r.getString(R.string.positionMarkerInfo_speed), speedData, SPEED_ROW_ID);
        }
        return null;
    }
}
