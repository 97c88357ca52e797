/*
 * Checks recording through RecordManagerInterface. Asking to start without location permission
 * only requests the permission; granting it through LocationPermissionsManager starts recording;
 * asking again while recording shows a confirmation, and its OK stops recording and saves the
 * track as one route. The record manager and the route manager are the app-wide instances from
 * TopoGPSApp.
 */
package nl.teltevex.topogps.location.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.provider.LocationPermissionsManager;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.location.service.LocationTestSupport;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerInterfaceTest {

    @Test
    public void recordingStartsOnceThePermissionIsGrantedAndStopsAfterAsking() {
        LocationTestSupport.startService(false);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecordManager recordManager = TopoGPSApp.getInstance(activity).getRecordManager();
        new RecordManagerInterface(recordManager).changeRecordManagerState(activity, true);
        assertFalse(recordManager.isRecording());
        // The permission request carries the ordinal of RECORD_SERVICE_PERMISSION as its request
        // code, which is the code the result is handed back with below.
        assertEquals(RequestID.RECORD_SERVICE_PERMISSION.ordinal(), shadowOf(activity).getLastRequestedPermission().requestCode);

        // Granted at application level before the result is delivered, so a check of the
        // permission finds it granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationServiceConnector connector = new LocationServiceConnector(activity);
        connector.activate();
        // The connector is activated and the looper run before the result is handled, because the
        // handler receives this connector.
        shadowOf(Looper.getMainLooper()).idle();
        new LocationPermissionsManager().onRequestPermissionsResult(activity, connector, RequestID.RECORD_SERVICE_PERMISSION.ordinal(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(recordManager.isRecording());
        shadowOf(Looper.getMainLooper()).idle();
        LocationTestSupport.simulateFix(52, 5, 100);
        // Two fixes 0.001 degrees of latitude, about 111 m, apart give the track something to
        // save.
        LocationTestSupport.simulateFix(52.001, 5, 100);

        new RecordManagerInterface(recordManager).changeRecordManagerState(activity, true);
        // Asking again while recording does not stop it straight away; it shows a confirmation
        // first.
        assertTrue(recordManager.isRecording());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recordManager.isRecording());
        // Stopping saved the recorded track as one route.
        assertEquals(1, TopoGPSApp.getInstance(activity).getMapViewManager().getRouteManager().getRoutes().size());
    }
}
