/*
 * Opens ProfileActivity for altitude and computed-speed profiles of small made-up tracks. It
 * checks the plot's data bounds, read from Plot's private dataBounds field, and the key/value
 * summary rows. Expected strings come from the same MetricFormatter, so formatting details don't
 * matter. open polls until the summary list has rows, because the summary appears only after
 * setup. rows turns the list into a key-to-value map.
 */
package nl.teltevex.topogps.route.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.misc.formatter.MetricFormatter;
import nl.teltevex.topogps.plot.Plot;
import nl.teltevex.topogps.plot.PlotBounds;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTracks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The expected row texts are formatted with this formatter, so they match the screen exactly.
     */
    private final MetricFormatter formatter = new MetricFormatter();

    /** Points 0.001 degrees of latitude apart, 10 s apart when timed. */
    private static RouteTracks track(double[] altitudes, boolean timed) {
        RouteTracks tracks = new RouteTracks();
        tracks.startTrack();
        for (int i = 0; i < altitudes.length; i++) {
            RouteItem item = new RouteItem(52 + i * 0.001, 5);
            item.setAltitude(altitudes[i]);
            if (timed) item.setTimeStamp(new Date(1_000_000L + i * 10_000L));
            tracks.addTrackPoint(item);
        }
        return tracks;
    }

    private static ProfileActivity open(RouteTracks tracks, ProfileType type) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileActivity.startFromActivity(host, tracks, type);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.profile_listview);
        // Polls up to 200 times, 10 ms apart. If the list never fills, open returns anyway and the
        // row assertions then fail.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static Map<String, String> rows(ProfileActivity activity) {
        ListView list = activity.findViewById(R.id.profile_listview);
        ListAdapter adapter = list.getAdapter();
        // LinkedHashMap keeps the row order. A repeated key would overwrite the earlier row.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.row_key)).getText().toString(),
                    ((TextView) row.findViewById(R.id.row_value)).getText().toString());
        }
        return rows;
    }

    private static PlotBounds plotBounds(ProfileActivity activity) {
        // The field is read by reflection because it is private; null means the plot has no data
        // yet.
        return ReflectionHelpers.getField((Plot) activity.findViewById(R.id.profile_plot), "dataBounds");
    }

    @Test
    public void altitudeProfileShowsPlotAndHeightSummary() throws Exception {
        RouteTracks tracks = track(new double[]{100, 150, 120, 200}, false);
        double lengthKM = tracks.computeLengthInKM();
        ProfileActivity activity = open(tracks, ProfileType.ALTITUDE);

        assertEquals(activity.getString(R.string.route_altitudeProfile), activity.getSupportActionBar().getTitle().toString());
        PlotBounds bounds = plotBounds(activity);
        assertNotNull(bounds);
        // The x axis runs from the start to the track length in km, as computed before the
        // activity opened.
        assertEquals(lengthKM, bounds.getX().max, 1e-6);
        assertEquals(100, bounds.getY().min, 1e-9);
        assertEquals(200, bounds.getY().max, 1e-9);

        Map<String, String> rows = rows(activity);
        // Ascent is 50 + 80 = 130 and descent 150 - 120 = 30 for altitudes 100, 150, 120, 200.
        assertEquals(formatter.formatAltitudeWithAccuracy(130, 0), rows.get(activity.getString(R.string.route_totalAscent)));
        assertEquals(formatter.formatAltitudeWithAccuracy(30, 0), rows.get(activity.getString(R.string.route_totalDescent)));
        assertEquals(formatter.formatAltitude(200).getDescription(), rows.get(activity.getString(R.string.route_maxAltitude)));
        assertEquals(formatter.formatAltitude(100).getDescription(), rows.get(activity.getString(R.string.route_minAltitude)));
        // 142.5 is the plain mean of the four altitudes, 570 / 4. A distance-weighted mean over
        // the equal segments would give 140.
        assertEquals(formatter.formatAltitude(142.5).getDescription(), rows.get(activity.getString(R.string.route_avgAltitude)));
        // Seven rows in all, more than the five checked by name.
        assertEquals(7, rows.size());
    }

    @Test
    public void computedSpeedProfileShowsPlotAndSpeedSummary() throws Exception {
        // Five points at 10 s steps give 40 s in total. Equal spacing means a constant speed, so
        // the maximum and the average agree.
        RouteTracks tracks = track(new double[]{0, 0, 0, 0, 0}, true);
        ProfileActivity activity = open(tracks, ProfileType.COMPUTED_SPEED);

        // The start-to-end distance in km times 1000, divided by 40 s, gives m/s. On a straight
        // meridian this equals the summed segment lengths.
        double metersPerSecond = 1000 * Distance.wgs(tracks.getTracks().getFirst().getStartPositionWGS(),
                tracks.getTracks().getFirst().getTrackPoints().getLast().getPositionWGS()) / 40;
        PlotBounds bounds = plotBounds(activity);
        // At constant speed, the plot's top y equals that speed in the main unit.
        assertEquals(formatter.speedInMainUnit(metersPerSecond), bounds.getY().max, 1e-3);
        Map<String, String> rows = rows(activity);
        assertEquals(formatter.formatSpeed(metersPerSecond).getDescription(), rows.get(activity.getString(R.string.route_averageSpeed)));
        // The speed profile has only two rows, one of them the average speed.
        assertEquals(2, rows.size());
    }
}
