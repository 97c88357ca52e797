/*
 * Checks that the profile screen for the ongoing recording plots the recorded fixes and adds a
 * point when a new fix arrives while it is open. The test starts the location service through
 * LocationTestSupport and starts the app's RecordManager. It simulates four fixes before the
 * activity is built from an intent carrying the altitude profile type. The plot's private plotData
 * is polled until it holds the expected number of points.
 */
package nl.teltevex.topogps.route.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.service.LocationTestSupport;
import nl.teltevex.topogps.plot.Plot;
import nl.teltevex.topogps.plot.PlotData;

@RunWith(RobolectricTestRunner.class)
public class RecordedRouteProfileActivityTest {

    /** The plot's data once the background computation has posted it. */
    private static int plottedPoints(RecordedRouteProfileActivity activity, int expected) throws InterruptedException {
        Plot plot = activity.findViewById(R.id.profile_plot);
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            PlotData data = ReflectionHelpers.getField(plot, "plotData");
            if (data != null && data.pointCount() == expected) break;
            Thread.sleep(10);
        }
        PlotData data = ReflectionHelpers.getField(plot, "plotData");
        return data == null ? 0 : data.pointCount();
    }

    @Test
    public void showsTheRecordingAndUpdatesOnANewFix() throws Exception {
        LocationTestSupport.startService(true);
        TopoGPSApp.getInstance(RuntimeEnvironment.getApplication()).getRecordManager().start();
        // Lets any posted start-up work run before the first fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            // Four fixes 0.001 degrees apart northward, with altitudes 100, 110, 120, 130.
            LocationTestSupport.simulateFix(52 + i * 0.001, 5, 100 + 10 * i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordedRouteProfileActivity.class)
                .putExtra("profileType", ProfileType.ALTITUDE.getRawValue());
        RecordedRouteProfileActivity activity = Robolectric.buildActivity(RecordedRouteProfileActivity.class, intent).setup().get();
        assertEquals(4, plottedPoints(activity, 4));

        // A fifth fix extends the same line while the screen is open, and the plot must grow to 5
        // points without reopening.
        LocationTestSupport.simulateFix(52.004, 5, 150);
        assertEquals(5, plottedPoints(activity, 5));
    }
}
