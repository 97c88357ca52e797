/*
 * Screen that shows the live position as a table of key-value rows, one for each
 * CurrentPositionRowType. It listens to a LocationServiceConnector and to its compass. Each fix is
 * stored and redraws every row through value, while compass readings update only the heading row.
 * A ReverseGeocoder fills the address row later through didFindAddress. Updates run only between
 * onStart and onStop, while the connector is active.
 */
package nl.teltevex.topogps.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;

import java.text.DateFormat;
import java.util.Date;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.location.compass.CompassListener;
import nl.teltevex.topogps.location.compass.SensorAccuracy;
import nl.teltevex.topogps.location.compass.SensorType;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.AngleFormatter;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.positionsearch.ReverseGeocoder;
import nl.teltevex.topogps.table.KeyValueRow;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.tools.ActivityTools;

/**
 * The current fix in rows (CurrentPositionRowType): coordinates, address, accuracy, altitude,
 * speed, course, the compass heading and the time of the fix, updated as fixes come in.
 */
public class PositionActivity extends TableRowActivity implements ExtendedLocationListener, CompassListener {

    /** The address is looked up again once the position moved this far (km). */
    private static final double ADDRESS_UPDATE_DISTANCE_IN_KM = 0.05;

    /**
     * Indexed by CurrentPositionRowType ordinal. The same objects sit in rows, so setValue changes
     * the displayed table.
     */
    private final KeyValueRow[] valueRows = new KeyValueRow[CurrentPositionRowType.values().length];
    private LocationServiceConnector connector;
    private ReverseGeocoder reverseGeocoder;
    private SystemOfMeasurementFormatter formatter;
    private AngleFormat angleFormat;
    /**
     * Null until the first fix, and value shows empty rows until then.
     */
    private ExtendedLocation location = null;
    /**
     * Where the last address lookup was started, which is not necessarily where an address was
     * found.
     */
    private DBPoint addressPosition = null;
    private String address = "";
    /**
     * NaN until the compass reports, so the heading row stays empty until then.
     */
    private float heading = Float.NaN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.position_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The unit system and angle format are read once here, so preference changes show only
        // after the screen is recreated.
        formatter = Formatter.createSystemOfMeasureFormatter(app.getPreferences().getSystemOfMeasurement());
        angleFormat = app.getPreferences().getAngleFormat();
        DisplayProperties displayProperties = new DisplayProperties(this);
        // Rows are added in enum order with empty values, and the adapter is told once afterwards.
        for (CurrentPositionRowType type : CurrentPositionRowType.values()) {
            valueRows[type.ordinal()] = new KeyValueRow(displayProperties, type.getLabel(r), "", type.getRawValue());
            rows.add(valueRows[type.ordinal()]);
        }
        adapter.notifyDataSetChanged();
        reverseGeocoder = new ReverseGeocoder(this);
        connector = new LocationServiceConnector(this);
        // The compass is switched on together with the connector, so headings arrive alongside the
        // fixes.
        connector.setActivateCompass(true);
        connector.getCompass().addCompassListener(this);
        connector.addLocationListener(this, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        connector.getCompass().updateInterfaceOrientation(this);
        // Activating in onStart and deactivating in onStop limit sensor and location use to the
        // time the screen is visible.
        connector.activate();
    }

    @Override
    protected void onStop() {
        connector.deactivate();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        reverseGeocoder.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ActivityTools.finishOnUp(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onLocationChanged(ExtendedLocation extendedLocation) {
        location = extendedLocation;
        DBPoint position = extendedLocation.getPositionWGS();
        // The distance is compared with a limit in kilometres. The first fix always starts a
        // lookup; a move of 30 m from the last lookup point does not, and a move of 80 m does.
        if (addressPosition == null || Distance.wgs(addressPosition, position) > ADDRESS_UPDATE_DISTANCE_IN_KM) {
            addressPosition = position;
            // The geocoder tells nothing where it knows no address: the old one goes at once.
            address = "";
            // The answer arrives later through didFindAddress, so the address row shows empty
            // until then.
            reverseGeocoder.reverseGeocode(position, this::didFindAddress);
        }
        // Every row is rebuilt from the fields just updated, including the address and heading
        // rows.
        for (CurrentPositionRowType type : CurrentPositionRowType.values()) {
            valueRows[type.ordinal()].setValue(value(type));
        }
    }

    private void didFindAddress(Address found) {
        StringBuilder text = new StringBuilder();
        // getMaxAddressLineIndex is -1 when there are no lines, which gives an empty address. The
        // lines are joined with commas.
        for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
            text.append(i > 0 ? ", " : "").append(found.getAddressLine(i));
        }
        address = text.toString();
        // Only the address row needs refreshing here, because the other rows depend on the fix and
        // not on the lookup.
        valueRows[CurrentPositionRowType.ADDRESS.ordinal()].setValue(address);
    }

    @Override
    public void didUpdateCompasHeading(float headingInDegrees) {
        heading = headingInDegrees;
        // Only the heading row is refreshed, so compass readings do not reformat the other rows.
        valueRows[CurrentPositionRowType.HEADING.ordinal()].setValue(value(CurrentPositionRowType.HEADING));
    }

    /**
     * Sensor accuracy changes are not shown on this screen.
     */
    @Override
    public void didUpdateCompassSensorAccuracy(SensorType sensorType, SensorAccuracy sensorAccuracy) {
    }

    /** Empty for what the fix (or the compass) does not tell. */
    private String value(CurrentPositionRowType type) {
        // Heading and address come from the compass and the geocoder, so they are answered before
        // the check for a missing fix.
        if (type == CurrentPositionRowType.HEADING) {
            return Float.isNaN(heading) ? "" : AngleFormatter.format(heading, angleFormat).getDescription();
        }
        if (type == CurrentPositionRowType.ADDRESS) return address;
        if (location == null) return "";
        Location fix = location.getLocation();
        switch (type) {
            case COORDINATES: return formatPosition(location.getPositionWGS());
            // Accuracy is a length in metres, so it goes through the same formatter as altitude
            // and follows the chosen unit system.
            case LOCATION_ACCURACY: return fix.hasAccuracy() ? formatter.formatAltitude(fix.getAccuracy()).getDescription() : "";
            case ALTITUDE: return location.hasAltitudeAboveMeanSeaLevel() ? formatter.formatAltitude(location.getAltitudeAboveMeanSeaLevel()).getDescription() : "";
            case SPEED: return fix.hasSpeed() ? formatter.formatSpeed(fix.getSpeed()).getDescription() : "";
            case COURSE: return fix.hasBearing() ? AngleFormatter.format(fix.getBearing(), angleFormat).getDescription() : "";
            // The fix time is in milliseconds and is shown in the device's locale and time zone.
            case TIMESTAMP: return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(fix.getTime()));
            default: return "";
        }
    }

    /** In the projection chosen for coordinates, with its short name; WGS84 outside its area. */
    private String formatPosition(DBPoint wgs) {
        return DisplayCoordinates.getInstance().format(app.getPreferences().getDefaultCoordinateInputProjectionID(), wgs);
    }
}
