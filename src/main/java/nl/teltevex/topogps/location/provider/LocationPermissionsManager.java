/*
 * Requests both location permissions under RequestID.LOCATION_PERMISSION and handles the results
 * the activity passes on. It also handles the recording's request made by RecordManagerInterface.
 * Any grant, whichever request it came from, goes to the connector so location updates can start.
 * The recording request is answered by trying to start the recording again without asking. A final
 * refusal of the plain location request brings a dialog that leads to the app's settings page.
 */
package nl.teltevex.topogps.location.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.record.RecordManagerInterface;
import nl.teltevex.topogps.location.service.LocationServiceConnector;

/**
 * Asks for the location permission and acts on the answers: the location service starts its
 * updates, a recording waiting for the permission starts, and a refusal the system no longer asks
 * about leads to the app's settings (an answer without results is a request that was interrupted).
 */
public class LocationPermissionsManager {

    /**
     * Both are always requested together, so the system can offer precise or approximate location.
     */
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Precise or approximate location. */
    public static boolean hasPermission(Context context) {
        // Either permission is enough; coarse alone gives network positions in LocationService.
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    public void showLocationPermissionDialog(Activity activity) {
        // The request code is an ordinal of RequestID, which onRequestPermissionsResult compares
        // against; both sides use the ordinal, so the codes follow the enum's order.
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, RequestID.LOCATION_PERMISSION.ordinal());
    }

    public void onRequestPermissionsResult(Activity activity, LocationServiceConnector connector, int requestType, String[] permissions, int[] grantResults) {
        // The current permission state is checked rather than grantResults, so a grant made
        // through the recording's request also starts the updates.
        if (hasPermission(activity)) connector.didGrantLocationPermission();
        if (requestType == RequestID.RECORD_SERVICE_PERMISSION.ordinal()) {
            // Calls back with requestPermissions false so no new request is made. The recording
            // then starts only if location is now granted, which keeps refusals from looping.
            new RecordManagerInterface(TopoGPSApp.getInstance(activity).getRecordManager()).changeRecordManagerState(activity, false);
        } else if (requestType == RequestID.LOCATION_PERMISSION.ordinal() && grantResults.length > 0 && !hasPermission(activity)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Reached only for a refusal the system will no longer show a dialog for, where
            // shouldShowRequestPermissionRationale is false; empty grantResults, an interrupted
            // request, never gets here.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.location_permissionDenied)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.location_settings, (dialog, which) -> activity.startActivity(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                    .show();
        }
    }
}
