/*
 * Test helpers that run the real LocationService under Robolectric and feed it GPS fixes through
 * the shadow LocationManager. startService must run before any client binds or any fix is
 * simulated, because it registers the service's binder for bindService calls. simulateFix advances
 * the main looper's clock by ten seconds before each fix, so fixes arrive spaced in time as a
 * moving device would send them.
 */
package nl.teltevex.topogps.location.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Runs the real LocationService in a test: binding clients get it, fixes come from Robolectric's LocationManager. */
public class LocationTestSupport {

    public static LocationService startService(boolean grantPermission) {
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant the service starts but cannot receive location updates.
        if (grantPermission) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationService service = Robolectric.setupService(LocationService.class);
        // Any bindService call for LocationService in this application now gets this service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), service.onBind(null));
        return service;
    }

    /** A GPS fix ten seconds after the previous one. */
    public static void simulateFix(double lat, double lon, double altitude) {
        // Moving the clock first gives each fix a later time than the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        // Elapsed realtime comes from SystemClock, which Robolectric moves forward together with
        // the looper.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs the callbacks the fix triggered, so listeners have seen it before this method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
