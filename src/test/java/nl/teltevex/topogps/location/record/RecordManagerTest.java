/*
 * Robolectric tests that record a walk through the real location service. Simulated GPS fixes
 * along a meridian are recorded, the recording is stopped, and the saved route is read back from
 * the route cache to check its folder, track, length and altitude. A second test builds another
 * RecordManager over the same context, as after a restart, and checks that the recording goes on
 * in a new track. It also checks that a listener hears of a break, or of a long background spell
 * without fixes, when the app becomes active again. recordAlongMeridian is the shared setup both
 * tests begin with.
 */
package nl.teltevex.topogps.location.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.location.service.LocationTestSupport;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.paths.PathLayer;
import nl.teltevex.topogps.route.Route;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts the service with permission granted and starts the app's recorder. It then feeds
     * fixes 0.001 degrees of latitude apart at longitude 5 and 100 m altitude, so 11 points run
     * from 52 to 52.01 N.
     */
    private RecordManager recordAlongMeridian(int points) {
        LocationTestSupport.startService(true);
        RecordManager recordManager = TopoGPSApp.getInstance(context).getRecordManager();
        recordManager.start();
        // Runs the tasks that start() posted on the main looper before the first fix arrives.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < points; i++) {
            LocationTestSupport.simulateFix(52 + i * 0.001, 5, 100);
        }
        return recordManager;
    }

    @Test
    public void aRecordingIsSavedAsARouteWithOneTrackOfTheLineItFollowed() {
        MapViewManager map = TopoGPSApp.getInstance(context).getMapViewManager();
        PathLayer pathLayer = map.getBaseLayerManager().getMapView().getPathLayer();
        RecordManager recordManager = recordAlongMeridian(11);
        // recordPath is private to the path layer and is read by reflection: it is set while
        // recording and back to null once stopped.
        assertNotNull(ReflectionHelpers.getField(pathLayer, "recordPath"));
        assertTrue(map.zoomToRecordedRouteIfPossible());
        Route saved = recordManager.stop();
        assertNull(ReflectionHelpers.getField(pathLayer, "recordPath"));
        assertFalse(map.zoomToRecordedRouteIfPossible());

        RouteCache cache = new RouteCache(context);
        Route loaded = cache.loadItemWithLID(saved.getLID());
        cache.close();
        // The saved route lands in the route folder of the app's current folder.
        assertEquals(TopoGPSApp.getInstance(context).getCurrentFolder().routeFolderLID, loaded.getFolderLID());
        assertEquals(1, loaded.getTracks().getTracks().size());
        assertEquals(11, loaded.getTracks().getTracks().getFirst().getTrackPoints().size());
        // All points lie on one meridian, so the route length equals the straight WGS distance
        // from the first point to the last.
        assertEquals(Distance.wgs(new DBPoint(52, 5), new DBPoint(52.01, 5)), loaded.getLength(), 1e-6);
        // The stored altitude is the fix's 100 m less the 43.4 m geoid height at 52 N 5 E.
        assertEquals(56.6, loaded.getTracks().getTracks().getFirst().getTrackPoints().getFirst().getAltitude(), 0.05);
        assertTrue(!recordManager.isRecording() && recordManager.getTracks().getTracks().isEmpty());
        // A second stop, with nothing being recorded, returns null.
        assertNull(recordManager.stop());
    }

    @Test
    public void aRecordingBrokenOffGoesOnAndTheBackgroundProblemIsReported() {
        recordAlongMeridian(3);
        // A one-element array so the lambda can count calls to it.
        int[] problems = {0};
        RecordManagerListener listener = () -> problems[0]++;

        // The process ended and started again: the recording goes on in a new track.
        RecordManager restarted = new RecordManager(context);
        assertTrue(restarted.isRecording());
        // The three points recorded earlier stay in the first track; the second track is the one
        // that new points go into.
        assertEquals(2, restarted.getTracks().getTracks().size());
        assertEquals(3, restarted.getTracks().getTracks().getFirst().getTrackPoints().size());
        restarted.addListener(listener);
        // Becoming active reports the broken-off recording once.
        restarted.applicationDidBecomeActive();
        assertEquals(1, problems[0]);

        // In the background without a fix for more than ten minutes.
        restarted.applicationDidBecomeInActive();
        // Five minutes in the background stays under the limit, so the count is unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        restarted.applicationDidBecomeActive();
        assertEquals(1, problems[0]);
        restarted.applicationDidBecomeInActive();
        // Eleven minutes passes the ten-minute limit, so the next activation reports a second
        // problem.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        restarted.applicationDidBecomeActive();
        assertEquals(2, problems[0]);
    }
}
