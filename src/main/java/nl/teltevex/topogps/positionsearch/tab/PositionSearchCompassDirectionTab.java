/*
 * Builds a route from a start point, a distance and a direction entered in a four-row table
 * (start, distance, angle, north reference), then saves it and shows it on the map. The
 * constructor reads the stored start item and unit preferences and computes the magnetic
 * declination at the start. When useCompass holds, it also creates a MagneticAccelerationCompass
 * whose heading fills the angle row's hint while that field is empty. open and close activate and
 * deactivate that compass, onActivityResult replaces the start item and recomputes declination,
 * and onResume re-reads the north setting. didPressOk turns the inputs into degrees and
 * kilometres, plans and stores the route, then finishes the activity.
 */
package nl.teltevex.topogps.positionsearch.tab;

import android.app.Activity;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import be.rdzl.topo.gps.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.location.compass.CompassListener;
import nl.teltevex.topogps.location.compass.MagneticAccelerationCompass;
import nl.teltevex.topogps.location.compass.SensorAccuracy;
import nl.teltevex.topogps.location.compass.SensorType;
import nl.teltevex.topogps.mapviewmanager.BestMapResult;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.misc.CancelOkActionBar;
import nl.teltevex.topogps.misc.CancelOkActionBarListener;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.AngleFormatter;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.positionsearch.CompassDirectionPositionSearchActivity;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.routeplanner.CompassDirectionPlanner;
import nl.teltevex.topogps.table.FragmentListActivity;
import nl.teltevex.topogps.table.KeyValueMoreRow;
import nl.teltevex.topogps.table.KeyValueRow;
import nl.teltevex.topogps.table.NextButtonListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleEditUnitRow;
import nl.teltevex.topogps.tools.Angle;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Tab (richt scherm) voor het invullen van 'afstand'  en 'richting' naar te lopen punt
 */
public class PositionSearchCompassDirectionTab
        extends PositionSearchTab
        implements CancelOkActionBarListener, NextButtonListener, CompassListener {

    /**
     * Values of the compass-direction north preference; north holds one of them, read in
     * updateNorthRow. Any other value shows an empty north row and is treated like true north in
     * the angle conversions.
     */
    public static final int COMPASS_DIRECTION_NORTH_TRUE_NORTH = 0;
    public static final int COMPASS_DIRECTION_NORTH_MAGNETIC_NORTH = 1;
    protected int north;

    /**
     * Read only in the constructor, so it decides once whether a compass is created; when false,
     * compas stays null and the angle row shows the unit as its hint.
     */
    protected boolean useCompass = true;

    /**
     * ActionBar
     */
    private CancelOkActionBar cancelOkActionBar;

    /**
     * Rows in table
     */
    private SystemOfMeasurementFormatter formatter;
    private AngleFormat angleFormat;
    private PositionSearchResultItem fromItem;
    /**
     * Rows sit at these list positions: fromRow 0, distanceRow 1, degreesRow 2, northRow 3, which
     * onListItemClick relies on.
     */
    private KeyValueMoreRow fromRow;
    private TitleEditUnitRow distanceRow;
    private final TitleEditUnitRow degreesRow;
    private KeyValueMoreRow northRow;
    /**
     * Magnetic declination in degrees at the start position, as returned by GeomagneticField;
     * stays 0 until updateDeclination finds a valid position, and keeps its old value when a later
     * start has none.
     */
    protected double declination;

    protected MagneticAccelerationCompass compas;

    public PositionSearchCompassDirectionTab(final Bundle data,
                                             final Activity activity,
                                             final DisplayProperties displayProperties,
                                             final TopoGPSApp app) {
        super(data, activity, displayProperties, app);

        formatter = Formatter.createSystemOfMeasureFormatter(app.getPreferences().getSystemOfMeasurement());
        angleFormat = app.getPreferences().getAngleFormat();

        adapter.setAllEnabled(true);

        // The start item chosen earlier is kept in the app object by onActivityResult, so it
        // survives recreating the tab; without one, the current position is used.
        fromItem = app.getCompasDirectionFromItem();
        if (fromItem == null) {
            // Standaard: huidige positie
            fromItem = new PositionSearchResultItem(PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION, r);
        }
        // Needs fromItem set, so it runs after the fallback above.
        updateDeclination();

        fromRow = new KeyValueMoreRow(displayProperties, r.getString(R.string.routePlan_from), fromItem.getTitle(), 0L);
        distanceRow = new TitleEditUnitRow(displayProperties, r.getString(R.string.general_Distance), getDistanceUnitDescription(), false, 0L);
        distanceRow.requestFocus();
        degreesRow = new TitleEditUnitRow(displayProperties, r.getString(R.string.general_Angle), "", false, 0L);
        northRow = new KeyValueMoreRow(displayProperties, r.getString(R.string.compass_North), "", 0L);
        // Fills the north row from preferences; it must come after northRow is created.
        updateNorthRow();

        distanceRow.setEditInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        degreesRow.setEditInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

        // The distance unit shown here must match the one getDistanceInKM assumes when converting
        // the typed number.
        distanceRow.setUnit(getDistanceUnit());
        degreesRow.setUnit(getAngleUnit());

        items.add(fromRow);
        items.add(distanceRow);
        items.add(degreesRow);
        items.add(northRow);
        distanceRow.setNextButtonListener(this);
        degreesRow.setNextButtonListener(this);
        degreesRow.setNextButtonType(EditorInfo.IME_ACTION_DONE);

        // Gives the key columns of all rows a common width, passing 10 points converted to pixels.
        KeyValueRow.alignKeyRows(items, displayProperties.pointsToPixels(10));

        if (useCompass) {
            compas = new MagneticAccelerationCompass(activity);
            compas.addCompassListener(this);
            // The averaging time is set before open calls activate.
            compas.setAverageTime(1000);
        } else {
            degreesRow.setHint(angleFormat.getUnit());
        }

    }

    /**
     * Adds a leading space before the unit only for formats that want it separated from the
     * number.
     */
    private String getAngleUnit() {
        if (angleFormat.separateUnitFromDescription()) {
            return " " + angleFormat.getUnit();
        } else {
            return angleFormat.getUnit();
        }
    }

    /**
     * Nautical input is taken in the main length unit, other systems in the sub unit;
     * getDistanceUnitDescription and getDistanceInKM branch the same way, and the three must stay
     * in step.
     */
    private String getDistanceUnit() {
        if (formatter.getSystemOfMeasurement() == FormatSystemOfMeasurement.NAUTICAL) {
            return formatter.getMainLengthUnit();
        } else {
            return formatter.getSubLengthUnit();
        }
    }

    private String getDistanceUnitDescription() {
        if (formatter.getSystemOfMeasurement() == FormatSystemOfMeasurement.NAUTICAL) {
            return formatter.getFullNameOfMainLengthUnit(r);
        } else {
            return formatter.getFullNameOfSubLengthUnit(r);
        }
    }

    /**
     * Also stores the preference in the north field, so getDirectionInDegrees and
     * didUpdateCompasHeading use the latest choice.
     */
    private void updateNorthRow() {
        north = app.getPreferences().getCompassDirectionNorth();
        String northValue;
        switch (north) {
            case COMPASS_DIRECTION_NORTH_TRUE_NORTH:
                northValue = r.getString(R.string.compass_True_North);
                break;
            case COMPASS_DIRECTION_NORTH_MAGNETIC_NORTH:
                northValue = r.getString(R.string.compass_Magnetic_North);
                break;
            default:
                northValue = "";
                break;
        }
        northRow.setValue(northValue);
    }

    @Override public String getTabTitle() {
        return r.getString(R.string.general_CompasDirection);
    }
    @Override public void updateMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.empty_menu, menu);
    }

    /**
     * Activates the compass on each open and close deactivates it, so the two must stay paired.
     * The Cancel/Save bar is only set up when the host is a FragmentListActivity.
     */
    @Override public void open() {
        cancelOkActionBar = new CancelOkActionBar(this);
        if (compas != null) {
            compas.activate();
        }

        String cancelText = r.getString(R.string.general_Cancel);
        String okText = r.getString(R.string.general_Save);
        if (activity instanceof FragmentListActivity) {
            FragmentListActivity listActivity = (FragmentListActivity) activity;
            ActionBar actionBar = listActivity.getDelegate().getSupportActionBar();
            cancelOkActionBar.setup(actionBar, activity, cancelText, okText);
        }
    }

    @Override
    public void didOpen() {
        distanceRow.requestFocus();
    }


    /**
     * Re-reads the north setting each time the tab resumes, for example after returning from the
     * screen opened by changeNorth, which is started without a result.
     */
    @Override
    public void onResume() {
        updateNorthRow();
        distanceRow.requestFocus();
    }

    @Override
    public void close() {
        // Stops compass updates while the tab is closed.
        if (compas != null) {
            compas.deactivate();
        }

        resetActionBar();
    }

    @Override
    public void didPressCancel() {
        // Cancel closes the whole activity without saving anything.
        activity.finish();
    }

    /**
     * Returns 0 for null, empty or unparseable text, so a blank or malformed field counts as zero:
     * "12.5" gives 12.5, while "12,5" gives 0 because Double.parseDouble accepts only a dot as
     * decimal separator.
     */
    public double parseDouble(final String string) {
        if (string == null) {
            return 0;
        }
        if (string.length() == 0) {
            return 0;
        }
        double d = 0;
        try {
            d = Double.parseDouble(string);
        } catch (Exception e) {
            // do nothing
        }
        return d;
    }

    /**
     * Interprets the typed number in the unit shown by distanceRow and converts it to kilometres
     * for the planner.
     */
    private double getDistanceInKM() {
        double distance = parseDouble(distanceRow.getInput());
        if (formatter.getSystemOfMeasurement() == FormatSystemOfMeasurement.NAUTICAL) {
            return formatter.lengthInKM(distance);
        } else {
            return formatter.lengthInKMfromSubUnit(distance);
        }
    }

    /**
     * An empty angle field with a compass present yields the current heading as is, with no
     * declination added. Otherwise the typed value is converted from the angle format to degrees,
     * and for magnetic north the declination is added, e.g. 45 typed in degrees with declination
     * 2.5 gives 47.5.
     */
    private double getDirectionInDegrees() {
        if (compas != null && (degreesRow.getInput() == null || degreesRow.getInput().length() == 0)) {
            return compas.getCurrentHeading();
        }
        double angle = parseDouble(degreesRow.getInput()); // in AngleFormat!
        double degrees = angleFormat.getDegrees(angle);
        if (north == COMPASS_DIRECTION_NORTH_MAGNETIC_NORTH) {
            degrees += declination;
        }
        return degrees;
    }

    /**
     * Leaves the screen open and does nothing when there is no start item, the start waypoint
     * cannot be built, planning returns null or saving fails. The planner gets degrees and
     * kilometres whatever units are displayed.
     */
    @Override
    public void didPressOk() {

        if (fromItem == null) {
            return;
        }

        // Maak route en sla deze op
        CompassDirectionPlanner planner = new CompassDirectionPlanner(r, formatter.getSystemOfMeasurement(), angleFormat);
        planner.setDegrees(getDirectionInDegrees());
        planner.setDistance(getDistanceInKM());
        Waypoint fromWaypoint = this.getFromWaypoint();
        if (fromWaypoint == null) {
            return;
        }
        planner.setStartWaypoint(fromWaypoint);
        Route route = planner.plan();
        if (route != null) {
            // opslaan & openen
            RouteCache routeCache = new RouteCache(activity);
            // Saves into the route folder currently selected in the app.
            routeCache.setCurrentFolder(app.getCurrentFolder().routeFolderLID);
            if (routeCache.saveItem(route)) {
                // Active maak zo nodig ook active map..
                BestMapResult bestMapResult = app.getMapViewManager().getBaseLayerManager().changeToBestMapForRoute(route);
                app.getMapViewManager().getRouteManager().addRoute(route);
                if (bestMapResult.getType() == BestMapResult.BestMapType.COULD_OPEN_BEST_MAP) {
                    app.getMapViewManager().getRouteManager().zoomToRouteWithLID(route.getLID());
                }
                routeCache.close();
                // Ga terug naar kaart
                activity.finish();
            } else {
                // The cache is closed on both branches; when planning returns null it is never
                // created.
                routeCache.close();
            }
        }
    }

    /**
     * A waypoint start yields a new Waypoint built from the item's waypoint; the current position
     * becomes a new waypoint at the last known WGS position, titled with the current time as
     * HH:mm. Any other item type, or a waypoint item without a waypoint, gives null.
     */
    private Waypoint getFromWaypoint() {
        Waypoint fromWaypoint = null;
        switch (fromItem.getType()) {
            case PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_WAYPOINT:
                if (fromItem.getWaypoint() != null) {
                    fromWaypoint = new Waypoint(fromItem.getWaypoint());
                } else {
                    return null;
                }
                break;
            case PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION:
                fromWaypoint = new Waypoint();
                fromWaypoint.setPositionWGS(app.getPreferences().getLastKnownPositionWGS());
                Date date = new Date();
                fromWaypoint.setTitle(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date));
                break;
        }
        return fromWaypoint;
    }

    /**
     * Next on the distance row moves focus to the angle row; Done on the angle row, set in the
     * constructor, saves as if OK were pressed.
     */
    @Override public void didPressNextButton(final TableRow tableRow) {
        if (tableRow == distanceRow) {
            degreesRow.requestFocus();
        }
        if (tableRow == degreesRow) {
            didPressOk();
        }
    }

    /**
     * Positions match the order rows were added in the constructor: 0 is the start row and 3 the
     * north row, and clicks on the two edit rows are ignored.
     */
    @Override public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        TL.v(this, "On list item click pos " + position);
        if (position == 0) {
            changeFromPosition();
        }
        if (position == 3) {
            changeNorth();
        }
    }

    private void changeFromPosition() {
        // Open nieuw position screen
        Intent intent = new Intent(activity, CompassDirectionPositionSearchActivity.class);
        // Uses request code 0; onActivityResult does not check it and accepts any OK result
        // carrying a PositionSearchResultItem.
        activity.startActivityForResult(intent, 0);
        // Result wordt verwerkt in onActivityResult
    }

    private void changeNorth() {
        // Open scherm om het noorden te kiezen
        Intent intent = new Intent(activity, NorthPickerActivity.class);
        // Passes the current declination to the north picker.
        intent.putExtra(NorthPickerActivity.INTENT_KEY_DECLINATION, declination);
        activity.startActivity(intent);

    }

    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            Parcelable parcelable = intent.getParcelableExtra(POSITION_SEARCH_TAB_RESULT_KEY);
            if (parcelable instanceof PositionSearchResultItem) {
                PositionSearchResultItem item = (PositionSearchResultItem) parcelable;
                fromItem = item;
                // Storing it in the app makes the next construction of this tab start from the
                // same item.
                app.setCompasDirectionFromItem(fromItem);
                fromRow.setValue(item.getTitle());
                // Declination depends on the start position, so it is recomputed for the new one.
                updateDeclination();
            }
        }
    }

    /**
     * Last whole-degree heading shown as hint; -360 cannot equal a rounded heading mapped into 0
     * to 360, so the first compass update always sets a hint.
     */
    private int lastSetHintAngle = -360;

    /**
     * Converts the sensor heading to the chosen north reference: for magnetic north the
     * declination is subtracted, e.g. heading 100 with declination 3 becomes 97. The hint is
     * rewritten only when the rounded degree changes, and left alone while the user has typed a
     * value.
     */
    @Override public void didUpdateCompasHeading(final float compasHeading) {
        float compas = Angle.mapTo0to360(compasHeading);
        if (north == COMPASS_DIRECTION_NORTH_MAGNETIC_NORTH) {
            compas = Angle.mapTo0to360((float) (compas - declination));
        }
        int compasHeadingInt = Math.round(compas);
        if (compasHeadingInt != lastSetHintAngle) {
            lastSetHintAngle = compasHeadingInt;
            if (StringTools.isNullOrEmpty(degreesRow.getInput())) {
                degreesRow.setHint(AngleFormatter.format(compas, angleFormat).getDescription());
            }
        }
    }

    @Override
    public void didUpdateCompassSensorAccuracy(final SensorType sensorType, final SensorAccuracy sensorAccuracy) {
        // do nothing
    }

    /**
     * Uses the start waypoint's WGS position at altitude 0 and the current time, passing x and y
     * as GeomagneticField's latitude and longitude arguments. Returns early, keeping the previous
     * declination, when there is no waypoint or the position is invalid.
     */
    private void updateDeclination() {
        Waypoint waypoint = getFromWaypoint();
        if (waypoint == null) {
            return;
        }
        DBPoint positionWGS = waypoint.getPositionWGS();
        if (!WGSPoint.isValid(positionWGS)) {
            return;
        }
        Date date = new Date();
        GeomagneticField geomagneticField = new GeomagneticField((float) positionWGS.x, (float) positionWGS.y, 0, date.getTime());
        declination = geomagneticField.getDeclination();
    }

}
