/*
 * Runs the record button: when a recording runs, it asks whether to stop it; otherwise it collects
 * the missing permissions. Missing permissions are requested under
 * RequestID.RECORD_SERVICE_PERMISSION. LocationPermissionsManager answers that request by calling
 * back with requestPermissions false, which then starts the recording if location is granted. A
 * stopped recording that was saved is added to the map's routes and confirmed with a toast.
 */
package nl.teltevex.topogps.location.record;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.provider.LocationPermissionsManager;
import nl.teltevex.topogps.route.Route;

/**
 * The record button's part: starts a recording once the permissions are there, and stops one after
 * asking, showing the saved route on the map.
 */
public class RecordManagerInterface {

    private final RecordManager recordManager;

    public RecordManagerInterface(RecordManager recordManager) {
        this.recordManager = recordManager;
    }

    /**
     * With requestPermissions, missing permissions (location, and the notification of the recording)
     * are asked for first; their answer (LocationPermissionsManager) calls this again without.
     */
    public void changeRecordManagerState(Activity activity, boolean requestPermissions) {
        // While recording, the button only ever offers to stop, whatever the permissions.
        if (recordManager.isRecording()) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.record_stopQuestion)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.record_stop, (dialog, which) -> stop(activity))
                    .show();
            return;
        }
        ArrayList<String> missing = new ArrayList<>();
        if (!LocationPermissionsManager.hasPermission(activity)) {
            // Both location permissions are asked for when neither is granted.
            for (String permission : LocationPermissionsManager.LOCATION_PERMISSIONS) missing.add(permission);
        }
        // From Android 13 showing a notification needs a runtime permission, which the foreground
        // service's notification uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        // The answer comes back through LocationPermissionsManager.onRequestPermissionsResult.
        if (requestPermissions && !missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), RequestID.RECORD_SERVICE_PERMISSION.ordinal());
        } else if (LocationPermissionsManager.hasPermission(activity)) {
            recordManager.start();
        }
    }

    private void stop(Activity activity) {
        Route route = recordManager.stop();
        // Null when nothing had a point or saving failed; no toast then.
        if (route == null) return;
        TopoGPSApp.getInstance(activity).getMapViewManager().getRouteManager().addRoute(route, false);
        Toast.makeText(activity, R.string.record_saved, Toast.LENGTH_SHORT).show();
    }
}
