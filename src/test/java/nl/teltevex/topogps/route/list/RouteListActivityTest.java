/*
 * Tests that RouteListActivity browses folders, loads and unloads routes on tap, and applies a
 * filter. Static helpers create folders and routes through RouteMetadataCache and RouteCache of
 * the app singleton, open the list through startFromActivity, and read titles or tap rows. One
 * test follows the folder navigation bar. Another checks that tapping a route puts its LID into
 * the map view manager's RouteManager and colours the row. The third checks that a filter returned
 * from FilterEditActivity narrows the list and is stored in preferences, and that the floating
 * button turns it off again.
 */
package nl.teltevex.topogps.route.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.folder.FilterEditActivity;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteManagerTest;

@RunWith(RobolectricTestRunner.class)
public class RouteListActivityTest {

    /**
     * Every helper goes through this one app instance, so the caches, current folder and route
     * manager the activity uses are the ones the tests inspect.
     */
    public static TopoGPSApp app() {
        return TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A folder under the root folder; its LID. */
    public static int folder(String title) {
        RouteMetadataCache folders = new RouteMetadataCache(app());
        // The new folder sits directly under the root folder; its LID is returned once the cache
        // is closed.
        int lid = folders.createFolder(title, folders.getRootFolderLID());
        folders.close();
        return lid;
    }

    /** A route with a short track saved into the folder (0: the root folder). */
    public static Route route(String title, int folderLID) {
        RouteCache cache = new RouteCache(app());
        // The current folder must be set before saveItem, because it decides where the route is
        // stored.
        cache.setCurrentFolder(folderLID);
        // The route starts with NO_LID. Tests later compare route.getLID() with the route
        // manager's LIDs, so they rely on the LID that saveItem leaves on this object.
        Route route = RouteManagerTest.route(Route.NO_LID, 52, 5, 52.01, 5.01);
        route.setTitle(title);
        cache.saveItem(route);
        cache.close();
        return route;
    }

    /** Opens the list the way the main screen does. */
    public static RouteListActivity open(RouteListActivityParameters parameters) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Paths are set to compute synchronously before the list opens, so a tap that loads a
        // route finishes before the assertions run.
        app().getMapViewManager().getRouteManager().setComputePathsAsynchronously(false);
        RouteListActivity.startFromActivity(host, app().getMapViewManager(), parameters);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
    }

    public static List<String> titles(Activity activity) {
        ListView list = activity.findViewById(R.id.table_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Assumes every row has a row_title TextView; a row without one would throw here.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    public static void tap(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.table_list);
        // The main looper is idled after the click, so the work the click posts has run when the
        // caller asserts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Button> navigationButtons(Activity activity) {
        LinearLayout bar = activity.findViewById(R.id.filter_list_navigation_bar);
        List<Button> buttons = new ArrayList<>();
        // Assumes every child of the navigation bar is a Button; the cast fails otherwise.
        for (int i = 0; i < bar.getChildCount(); i++) buttons.add((Button) bar.getChildAt(i));
        return buttons;
    }

    @Test
    public void listShowsTheFolderAndFollowsTheTree() {
        int trips = folder("Trips");
        route("Inside", trips);
        route("Top", 0);
        RouteListActivity list = open(new RouteListActivityParameters());
        // At the root, the folder "Trips" comes before the route "Top", and the bar holds a single
        // button.
        assertEquals(List.of("Trips", "Top"), titles(list));
        assertEquals(1, navigationButtons(list).size());

        tap(list, 0);
        assertEquals(List.of("Inside"), titles(list));
        List<Button> buttons = navigationButtons(list);
        assertEquals("Routes", buttons.get(0).getText().toString());
        assertEquals("Trips", buttons.get(1).getText().toString());
        // Entering a folder also makes it the app's current route folder.
        assertEquals(trips, app().getCurrentFolder().routeFolderLID);

        // The first button, "Routes", goes back to the root listing.
        buttons.get(0).performClick();
        assertEquals(List.of("Trips", "Top"), titles(list));
    }

    @Test
    public void tappingARouteLoadsItAndTappingAgainUnloadsIt() {
        Route route = route("Top", 0);
        RouteListActivity list = open(new RouteListActivityParameters());
        tap(list, 0);
        assertEquals(List.of(route.getLID()), app().getMapViewManager().getRouteManager().getRouteLIDs());
        ListView rows = list.findViewById(R.id.table_list);
        View row = rows.getAdapter().getView(0, null, rows);
        // A loaded route's row uses the table_row_loaded colour as its background.
        assertEquals(list.getColor(R.color.table_row_loaded), ((ColorDrawable) row.getBackground()).getColor());
        tap(list, 0);
        assertTrue(app().getMapViewManager().getRouteManager().getRouteLIDs().isEmpty());
    }

    @Test
    public void theFilterScreenDropsRoutesAndTheFilterIsSaved() {
        route("Lake tour", folder("Trips"));
        route("Hill walk", 0);
        RouteListActivityParameters parameters = new RouteListActivityParameters();
        parameters.filterSaveModus = RouteFilterSaveModus.SAVE_AS_ROUTES;
        RouteListActivity list = open(parameters);
        // The menu item starts FilterEditActivity for a result. The test builds that screen from
        // the recorded intent, types into its first row, presses OK and passes the result back to
        // the list by hand.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.filter_list_action_edit_filter));
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        FilterEditActivity screen = Robolectric.buildActivity(FilterEditActivity.class, edit).setup().get();
        ListView rows = screen.findViewById(R.id.table_list);
        ((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.row_edit)).setText("lake");
        screen.didPressOk();
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // With the filter on, the matching route from inside Trips is listed directly, and "Hill
        // walk" is dropped.
        assertEquals(List.of("Lake tour"), titles(list));
        // The first bar button shows the filter text in double quotes.
        assertTrue(navigationButtons(list).get(0).getText().toString().contains("\"lake\""));
        // With SAVE_AS_ROUTES, the filter state and text are stored under the keys
        // routeFilterState and routeFilterPars.
        assertEquals(FilterState.ENABLED, app().getPreferences().getFilterState("routeFilterState"));
        assertEquals("lake", app().getPreferences().getRouteFilterParameters("routeFilterPars").text);

        list.findViewById(R.id.filter_list_fab).performClick();
        // The floating button turns the filter off, so the folder listing returns and the stored
        // state becomes DISABLED.
        assertEquals(List.of("Trips", "Hill walk"), titles(list));
        assertEquals(FilterState.DISABLED, app().getPreferences().getFilterState("routeFilterState"));
    }
}
