/*
 * Holds, for the app, the compass it creates and the latest fix a subclass or connector stores in
 * lastKnownLocation. The getters only read that field, so both stay null until the first fix is
 * stored. checkSettings works on its own: it asks the system whether location is on and, if not,
 * offers a way to the settings.
 */
package nl.teltevex.topogps.location.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.location.LocationManagerCompat;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.compass.MagneticAccelerationCompass;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * The own position as far as it is known (the last fix handed on), the compass, and the check that
 * the device's location is switched on. LocationServiceConnector fills it from the location service.
 */
public class LocationServiceManager {

    protected final Context context;
    private final MagneticAccelerationCompass compass;
    /**
     * Protected, so code outside this class sets it; nothing here clears it again.
     */
    protected ExtendedLocation lastKnownLocation = null;

    public LocationServiceManager(Context context) {
        this.context = context;
        // One compass per manager, built with the same context; it keeps only the application
        // context.
        this.compass = new MagneticAccelerationCompass(context);
    }

    public MagneticAccelerationCompass getCompass() {
        return compass;
    }

    /** Null until a fix is known. */
    public ExtendedLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    /** Null until a fix is known. */
    public DBPoint getLastKnownPositionWGS() {
        // Converts the stored fix to a WGS point on each call.
        return lastKnownLocation == null ? null : lastKnownLocation.getPositionWGS();
    }

    /** Offers the system's location settings when location is switched off on the device. */
    public void checkSettings(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // LocationManagerCompat answers for every API level. A missing LocationManager, or
        // location already on, shows nothing.
        if (locationManager == null || LocationManagerCompat.isLocationEnabled(locationManager)) return;
        // Each call while location is off shows a new dialog; cancel only closes it.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.location_settingsOff)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.location_settings, (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .show();
    }
}
