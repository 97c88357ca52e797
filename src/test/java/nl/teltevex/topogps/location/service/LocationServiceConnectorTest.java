/*
 * Robolectric tests of LocationServiceConnector over the real LocationService, with fixes fed in
 * through LocationTestSupport. The first test checks binding, delivery of fixes with altitude
 * above the geoid, the connector's last known position, and that deactivation stops delivery while
 * the service keeps receiving. The second test checks that no fix is delivered until the
 * permission is granted and didGrantLocationPermission is called.
 */
package nl.teltevex.topogps.location.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.location.ExtendedLocation;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceConnectorTest {

    @Test
    public void fixesReachTheListenersWithTheAltitudeAboveTheGeoid() {
        LocationService service = LocationTestSupport.startService(true);
        LocationServiceConnector connector = new LocationServiceConnector(RuntimeEnvironment.getApplication());
        List<ExtendedLocation> received = new ArrayList<>();
        connector.addLocationListener(received::add, false);
        connector.activate();
        // A second activate while already active must not bind again; the shadow confirms only one
        // bound connection.
        connector.activate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        LocationTestSupport.simulateFix(52, 5, 100);
        assertEquals(1, received.size());
        // EGM96 geoid height at 52 N 5 E: 43.4 m.
        assertEquals(56.6, received.get(0).getAltitudeAboveMeanSeaLevel(), 0.05);
        // The WGS point keeps latitude in x.
        assertEquals(52, connector.getLastKnownPositionWGS().x, 1e-9);

        connector.deactivate();
        // After deactivate the fix still reaches the service, as the next assertion shows, but no
        // listener receives it.
        LocationTestSupport.simulateFix(52.1, 5, 100);
        assertEquals(1, received.size());
        assertEquals(52.1, service.getLastKnownLocation().getPositionWGS().x, 1e-9);
    }

    @Test
    public void updatesStartOnceThePermissionIsGranted() {
        LocationTestSupport.startService(false);
        LocationServiceConnector connector = new LocationServiceConnector(RuntimeEnvironment.getApplication());
        List<ExtendedLocation> received = new ArrayList<>();
        connector.activate();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the fine location permission this fix never reaches the listener added next.
        LocationTestSupport.simulateFix(52, 5, 100);
        connector.addLocationListener(received::add, true);
        assertEquals(0, received.size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting the permission is not enough on its own; updates start only after the connector
        // is told.
        connector.didGrantLocationPermission();
        LocationTestSupport.simulateFix(52, 5, 100);
        assertEquals(1, received.size());
    }
}
