/*
 * Drives the route and waypoint details screens under Robolectric and reads back the rows they
 * list. The route test starts a LocalServer and points AppServer at it. It saves a route with
 * altitudes and timestamps into RouteCache and opens RouteDetailsActivity by LID. It checks the
 * rows, clicks the speed row to see which profile starts, and presses the cache row's button until
 * the row reports full caching. The waypoint test opens WaypointDetailsActivity through its start
 * method and checks its rows and image row. Both rely on waitFor and rowTexts, which pump the main
 * looper.
 */
package nl.teltevex.topogps.route.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import be.rdzl.topo.gps.R;

import localserver.LocalServer;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.AppServer;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.profile.ProfileType;
import nl.teltevex.topogps.table.ImagesScrollViewRow;
import nl.teltevex.topogps.table.TableAdapter;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.details.WaypointDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsScreensTest {

    @Test
    public void routeDetailsShowRowsOpenProfilesAndCacheTheRouteTiles() throws Exception {
        // The server is running before the activity is built, so the download started from the
        // cache row goes to it. The finally block stops it and clears the base URL, so later tests
        // don't reach a stopped server.
        LocalServer server = LocalServer.start(Files.createTempDirectory("server").toFile());
        AppServer.setBaseURL(server.getBaseURL());
        try {
            Route route = new Route();
            route.setTitle("Loop");
            route.setDescription("Along the canal");
            route.getTracks().startTrack();
            // Ten points 0.001 degrees of latitude apart, 10 s apart, with altitudes cycling 20,
            // 25, 30. The list shows both an "Altitude profile" and a "Speed" row for this route.
            for (int i = 0; i < 10; i++) {
                RouteItem item = new RouteItem(50.85 + i * 0.001, 4.35);
                item.setAltitude(20 + (i % 3) * 5);
                item.setTimeStamp(new Date(i * 10_000L));
                route.getTracks().addTrackPoint(item);
            }
            RouteCache cache = new RouteCache(RuntimeEnvironment.getApplication());
            // The activity receives only route.getLID(), so the route has to be in the cache
            // before the activity is built.
            cache.saveItem(route);
            cache.close();
            RouteDetailsActivity activity = Robolectric.buildActivity(RouteDetailsActivity.class,
                    RouteDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), route.getLID())).setup().get();
            ListView list = activity.findViewById(R.id.map_element_details_list);

            List<String> texts = rowTexts(activity);
            // Six rows: index 1 is the title row, 2 to 4 are the rows listed below, and 5 is the
            // cache row.
            assertEquals(6, texts.size());
            assertTrue(texts.get(1).startsWith("Loop|"));
            assertEquals(List.of("Description|Along the canal", "Altitude profile", "Speed"), texts.subList(2, 5));
            shadowOf(list).performItemClick(4);
            // The default of -1 makes a missing profileType extra fail the comparison instead of
            // passing by chance.
            assertEquals(ProfileType.COMPUTED_SPEED.getRawValue(), shadowOf(activity).getNextStartedActivity().getIntExtra("profileType", -1));

            // This one view instance is kept, and its button is re-read while waiting. Its text
            // must first become "Download".
            android.view.View cacheRow = list.getAdapter().getView(5, null, list);
            waitFor(() -> ((TextView) cacheRow.findViewById(R.id.row_button)).getText().toString().equals("Download"));
            // The button is clicked only if it is enabled. Either way the row must then report
            // "Cached: 100%" and the button ends up disabled.
            if (cacheRow.findViewById(R.id.row_button).isEnabled()) cacheRow.findViewById(R.id.row_button).performClick();
            waitFor(() -> rowTexts(activity).get(5).endsWith("|Cached: 100%"));
            assertFalse(cacheRow.findViewById(R.id.row_button).isEnabled());
        } finally {
            server.stop();
            AppServer.setBaseURL(null);
        }
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep. The main looper is idled each round so posted
     * callbacks run. The final assertTrue fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Title and description text of each row of the details list ("" where a row has none). */
    static List<String> rowTexts(Activity activity) {
        // Idling first applies any pending list updates before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.map_element_details_list);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(R.id.row_title), description = row.findViewById(R.id.row_description);
            // Rows without a row_description fall back to row_subtitle as their second part.
            if (description == null) description = row.findViewById(R.id.row_subtitle);
            texts.add((title == null ? "" : title.getText()) + (description == null ? "" : "|" + description.getText()));
        }
        return texts;
    }

    @Test
    public void waypointDetailsShowTitlePositionDescriptionAndImages() {
        Waypoint waypoint = new Waypoint(new DBPoint(50.85, 4.35));
        waypoint.setTitle("Square");
        waypoint.setDescription("Market square");
        ImageItem image = new ImageItem();
        // The path points at no file, yet the waypoint still gets an images row at index 4.
        image.setPath("/nonexistent/photo.jpg");
        waypoint.getImageItems().add(image);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric, start only records the intent on the host. The test takes that intent
        // and builds the activity itself.
        WaypointDetailsActivity.start(host, waypoint);
        Intent intent = shadowOf(host).getNextStartedActivity();
        WaypointDetailsActivity activity = Robolectric.buildActivity(WaypointDetailsActivity.class, intent).setup().get();

        List<String> texts = rowTexts(activity);
        assertEquals(List.of("", "Square|", "Position|WGS84 50.850000 4.350000", "Description|Market square", ""), texts);
        ListView list = activity.findViewById(R.id.map_element_details_list);
        assertTrue(((TableAdapter) list.getAdapter()).getItem(4) instanceof ImagesScrollViewRow);
    }
}
