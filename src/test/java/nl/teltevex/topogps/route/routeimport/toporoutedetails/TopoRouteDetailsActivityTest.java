/*
 * Checks the screen that pages through downloaded route previews, with the shared test server rule
 * serving the sample routes folder. A host activity launches the details screen through its
 * parameters helper, and the captured intent is then used to build the real activity. Route
 * statistics rows appear later than the title, so the test waits for them by polling while it
 * drains the main looper. The paging buttons, the row click that opens a profile, and the import
 * into a new current folder are checked in that order on the same activity.
 */
package nl.teltevex.topogps.route.routeimport.toporoutedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.misc.TestAppServer;
import nl.teltevex.topogps.route.profile.ProfileType;
import nl.teltevex.topogps.route.routeimport.RouteImportTesting;
import nl.teltevex.topogps.route.routeimport.TopoRouteMetaData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopoRouteDetailsActivityTest {

    /**
     * Rebuilt for every test, so each test gets a server pointed at the sample routes; the routes
     * loaded by id below come from there.
     */
    @Rule
    public final TestAppServer server = new TestAppServer(RouteImportTesting::sampleRoutesFolder);

    /**
     * Scans the adapter for the row whose item id is rowID and returns its index, or -1 when the
     * row is not shown yet. Callers compare with > 0 so that a missing row never passes.
     */
    private static int position(ListView list, long rowID) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == rowID) return i;
        }
        return -1;
    }

    /**
     * Reads the title text from the row at index 1, not index 0, so this relies on the route title
     * being the second row of the list.
     */
    private static String title(ListView list) {
        return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.row_title)).getText().toString();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds in all, and idles the main looper
     * after each sleep so results posted from background work reach the list. The final assert
     * fails the test if the condition never became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pagesBetweenTwoRoutesShowsTheirPlotsAndImportsTheCurrentOne() throws Exception {
        ArrayList<TopoRouteMetaData> routes = new ArrayList<>(List.of(TopoRouteMetaData.load(1), TopoRouteMetaData.load(2)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts at index 0, so "Forest loop" is shown first and the previous button must be
        // disabled.
        TopoRouteDetailsActivityParameters.start(host, 0, routes);
        // The details activity is built from the intent the host just fired, so it receives
        // exactly the extras written by the parameters helper.
        TopoRouteDetailsActivity activity = Robolectric.buildActivity(TopoRouteDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.map_element_details_list);
        BottomAppBar bottomBar = activity.findViewById(R.id.map_element_details_bottom_bar);

        assertEquals("Forest loop", title(list));
        // Altitude and speed rows are added only once the route is loaded and its statistics are
        // computed, so they are awaited rather than asserted at once.
        waitFor(() -> position(list, TopoRouteDetailsRows.ALTITUDE_ROW_ID) > 0 && position(list, TopoRouteDetailsRows.SPEED_ROW_ID) > 0);
        assertFalse(bottomBar.getMenu().findItem(R.id.map_element_details_previous).isEnabled());
        // Clicking the speed row should open a profile screen whose profileType extra carries the
        // computed speed type; -1 is returned if the extra is missing.
        shadowOf(list).performItemClick(position(list, TopoRouteDetailsRows.SPEED_ROW_ID));
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileType.COMPUTED_SPEED.getRawValue(), profile.getIntExtra("profileType", -1));

        // Pages to the second and last route, which turns next off and previous on.
        bottomBar.getMenu().performIdentifierAction(R.id.map_element_details_next, 0);
        waitFor(() -> title(list).equals("Ardennes hills") && position(list, TopoRouteDetailsRows.ALTITUDE_ROW_ID) > 0);
        assertFalse(bottomBar.getMenu().findItem(R.id.map_element_details_next).isEnabled());
        assertTrue(bottomBar.getMenu().findItem(R.id.map_element_details_previous).isEnabled());

        // The import goes into the current folder, so a fresh one is made first and only the
        // imported routes end up listed in it.
        int folderLID = RouteImportTesting.makeNewCurrentRouteFolder();
        shadowOf(activity).clickMenuItem(R.id.route_details_import);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Only the route on screen is imported, not both routes that were passed in.
        assertEquals(List.of("Ardennes hills"), RouteImportTesting.runImportAndListRoutesInFolder(folderLID));
    }

    @Test
    public void withoutRoutesItCloses() {
        // Built with no intent extras, so there are no routes to show and the activity must finish
        // at once.
        assertTrue(Robolectric.buildActivity(TopoRouteDetailsActivity.class).setup().get().isFinishing());
    }
}
