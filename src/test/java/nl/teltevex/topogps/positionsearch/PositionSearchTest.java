/*
 * Drives the position search screens through Robolectric. Covers free-text and coordinate queries,
 * tapping results to add or return waypoints, editing a stored waypoint's grid position, picking
 * the compass north, and choosing a filter's area. The device geocoder is replaced by a shadow
 * whose static answers each test sets, and each test gets its own local server with the app's
 * server URL pointed at it. Results that arrive later are awaited by polling the main looper. List
 * rows are read by building each adapter row view afresh.
 */
package nl.teltevex.topogps.positionsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import be.rdzl.topo.gps.R;
import localserver.LocalServer;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.folder.FilterEditActivity;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.AppServer;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.positionsearch.tab.NorthPickerActivity;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;
import nl.teltevex.topogps.table.TitleAboutRow;
import nl.teltevex.topogps.waypoint.details.WaypointDetailsActivity;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PositionSearchTest.AnsweringGeocoder.class)
public class PositionSearchTest {

    /**
     * The device geocoder: answers every lookup within bounds with the given addresses (null too),
     * one without bounds with its own, and counts the lookups.
     */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * These fields are static, so the test and the shadow instance share them. setUp replaces
         * all three before each test, so no answers carry over.
         */
        static List<Address> answers = new ArrayList<>();
        static List<Address> unboundedAnswers = new ArrayList<>();
        static int lookups = 0;

        @Implementation
        protected static boolean isPresent() {
            // Reporting presence makes the geocoder count as available to the code under test.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
            // Only bounded lookups are counted, so a zero count shows the geocoder was never asked
            // within bounds.
            lookups++;
            return answers;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return unboundedAnswers;
        }
    }

    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A fresh temporary folder per test gives each test an empty server.
        server = LocalServer.start(Files.createTempDirectory("server").toFile());
        AppServer.setBaseURL(server.getBaseURL());
        context = RuntimeEnvironment.getApplication();
        // The lists are replaced rather than cleared, because a test may have set answers to null.
        AnsweringGeocoder.answers = new ArrayList<>();
        AnsweringGeocoder.unboundedAnswers = new ArrayList<>();
        AnsweringGeocoder.lookups = 0;
    }

    @After
    public void tearDown() {
        server.stop();
        AppServer.setBaseURL(null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of idling the main looper and sleeping 10 ms, about five
        // seconds. The final assert fails the test when the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static <T extends View> T find(View view, Class<T> type) {
        // A depth-first search that also checks the root itself. The first match in child order
        // wins, and null means none was found.
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew with no recycled view and its R.id.row_title text is read, so
            // the titles come straight from the adapter's current data.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    private static Address address(String name, double lat, double lon) {
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        // The two address lines later appear joined on a single line as "Domplein 1, Utrecht".
        address.setAddressLine(0, name + " 1");
        address.setAddressLine(1, "Utrecht");
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    private <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        // setup takes the activity through creation and resume, and idling then runs the work it
        // posted before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private SearchView type(Activity activity, String query) {
        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
        // false sets the text without submitting, so any results come from the screen reacting to
        // the typed text alone.
        searchView.setQuery(query, false);
        return searchView;
    }

    @Test
    public void aCoordinateQueryNeedsNoGeocoderAndAnAddressQueryListsItsAnswers() throws Exception {
        PositionSearchActivity activity = start(PositionSearchActivity.class, null);
        ListView list = activity.getListView();

        // A plain latitude and longitude pair becomes one row titled with the query, with no
        // bounded geocoder lookup.
        type(activity, "52.1 5.2");
        waitFor(() -> rowTitles(list).equals(List.of("52.1 5.2")));
        assertEquals(0, AnsweringGeocoder.lookups);

        AnsweringGeocoder.answers.add(address("Domplein", 52.0907, 5.1214));
        AnsweringGeocoder.answers.add(address("Neude", 52.0932, 5.1182));
        type(activity, "Utrecht");
        // The rows show the addresses' feature names in the order the geocoder gave them.
        waitFor(() -> rowTitles(list).equals(List.of("Domplein", "Neude")));
        assertTrue(AnsweringGeocoder.lookups > 0);

        AnsweringGeocoder.answers.clear();
        type(activity, "Nowhere at all");
        // An empty answer list shows a single no-result row.
        waitFor(() -> rowTitles(list).equals(List.of(context.getString(R.string.positionSearch_NoResult))));

        // A lookup within bounds that answers null is asked again without bounds.
        AnsweringGeocoder.answers = null;
        AnsweringGeocoder.unboundedAnswers.add(address("Neude", 52.0932, 5.1182));
        type(activity, "Neude");
        waitFor(() -> rowTitles(list).equals(List.of("Neude")));
    }

    @Test
    public void tappingAResultPutsItOnTheMapAndSavesItWhenSavingIsOn() throws Exception {
        // This is the file the default shared preferences use. Turning this flag on makes the
        // tapped result be saved as a waypoint.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("saveSearchResultsAsWaypoint", true).commit();
        AnsweringGeocoder.answers.add(address("Domplein", 52.0907, 5.1214));
        PositionSearchActivity activity = start(PositionSearchActivity.class, null);
        ListView list = activity.getListView();
        type(activity, "Domplein");
        waitFor(() -> rowTitles(list).equals(List.of("Domplein")));

        // The tap goes through the list's item click handling, as a user's tap would.
        tap(list, 0);

        TopoGPSApp app = TopoGPSApp.getInstance(context);
        // The new waypoint is the last one the map's waypoint manager holds.
        assertEquals("Domplein", app.getMapViewManager().getWaypointManager().getWaypoints().getLast().getTitle());
        WaypointCache cache = new WaypointCache(context);
        // The stored copy is looked up in the app's current waypoint folder, where exactly one
        // waypoint is expected.
        List<Waypoint> saved = cache.loadItemsWithFolderLID(app.getCurrentFolder().waypointFolderLID);
        cache.close();
        assertEquals(1, saved.size());
        // The address lines are joined with ", ", and the WGS position holds latitude in x.
        assertEquals("Domplein 1, Utrecht", saved.get(0).getFormattedAddressOnSingleLine());
        assertEquals(52.0907, saved.get(0).getPositionWGS().x, 1e-9);
        assertTrue(activity.isFinishing());
    }

    private static void tap(ListView list, int position) {
        // Passes a fresh row view, its position and the adapter's id for it, as the list's own
        // click handling would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static Waypoint result(Activity activity) {
        // Fails unless the screen set RESULT_OK. The chosen waypoint travels as a
        // PositionSearchResultItem extra under the tab's result key.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PositionSearchResultItem item = shadowOf(activity).getResultIntent().getParcelableExtra(PositionSearchTab.POSITION_SEARCH_TAB_RESULT_KEY);
        return item.getWaypoint();
    }

    @Test
    public void theRoutePointPickerReturnsTheChosenPositionUnderPostabres() throws Exception {
        RoutePointPositionSearchActivity activity = start(RoutePointPositionSearchActivity.class, null);
        ListView list = activity.getListView();
        // Before any query, the picker offers only the current position.
        assertEquals(List.of(context.getString(R.string.currentPosition_title)), rowTitles(list));
        // These are degrees and decimal minutes: 52°06.000' is 52 + 6/60 = 52.1, and 5°12.000' is
        // 5 + 12/60 = 5.2, the values checked below.
        type(activity, "N 52\u00b006.000' E 5\u00b012.000'");
        // The wait ends when the list holds exactly one row and that row is a TitleAboutRow.
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) instanceof TitleAboutRow);
        tap(list, 0);
        // Pins the extra's name, under which the result intent carries the chosen position, to
        // "postabres".
        assertEquals("postabres", PositionSearchTab.POSITION_SEARCH_TAB_RESULT_KEY);
        DBPoint position = result(activity).getPositionWGS();
        assertEquals(52.1, position.x, 1e-9);
        assertEquals(5.2, position.y, 1e-9);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editingAStoredWaypointsPositionOpensItsGridAndSavesTheMovedPositionAndTitle() {
        Waypoint waypoint = new Waypoint(new DBPoint(52.15517, 5.38721));
        waypoint.setTitle("Dom");
        // The true position is an RD grid point, 155000 by 463000, kept beside the WGS position.
        // The edit screen is expected to open on this grid.
        waypoint.setTruePosition(new GPoint(new DBPoint(155000, 463000), ProjectionID.RD));
        WaypointCache cache = new WaypointCache(context);
        cache.saveItem(waypoint);
        WaypointManager map = TopoGPSApp.getInstance(context).getMapViewManager().getWaypointManager();
        // The map holds a copy loaded from the cache. The edit must update both this copy and the
        // stored row.
        map.addWaypoint(cache.loadItemWithLID(waypoint.getLID()), false);
        WaypointDetailsActivity details = start(WaypointDetailsActivity.class, WaypointDetailsActivity.createIntent(context, waypoint));
        shadowOf(details).clickMenuItem(R.id.waypoint_details_action_edit_position);
        // The edit screen is requested for a result. Its intent is captured here and started
        // directly below.
        Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;

        CoordinateEditActivity activity = start(CoordinateEditActivity.class, edit);
        assertEquals(View.GONE, activity.findViewById(R.id.position_search_toolbar).getVisibility());
        ListView list = activity.getListView();
        Spinner type = list.getAdapter().getView(0, null, list).findViewById(R.id.row_spinner);
        // Row 0's spinner is expected to show the true position's grid, whose name starts with RD.
        assertTrue(type.getSelectedItem().toString().startsWith("RD"));
        ((EditText) list.getAdapter().getView(1, null, list).findViewById(R.id.row_edit)).setText("156000");
        ((EditText) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.row_edit)).setText("Dom tower");
        // Row 1 now holds x 156000, 1000 m beyond 155000, and the last row holds the new title. OK
        // builds the result intent from them.
        activity.getWindow().getDecorView().findViewById(R.id.cancel_ok_action_bar_button_ok).performClick();
        // The edit screen's result intent is delivered to the details screen as the answer to the
        // captured request.
        shadowOf(details).receiveResult(edit, Activity.RESULT_OK, shadowOf(activity).getResultIntent());

        Waypoint moved = cache.loadItemWithLID(waypoint.getLID());
        cache.close();
        // Both the stored copy and the map's copy must show the edit.
        for (Waypoint shown : List.of(moved, map.getWaypoints().getLast())) {
            assertEquals("Dom tower", shown.getTitle());
            assertEquals(156000, shown.getTruePosition().point.x, 1e-9);
            // 1000 m east at a latitude near 52.155 is roughly 1000 / (111320 × cos 52.155°) ≈
            // 0.0146°, moving the longitude from 5.38721 to about 5.4018.
            assertEquals(5.4018, shown.getPositionWGS().y, 1e-3);
        }
    }

    @Test
    public void theNorthPickerStoresTheChosenNorth() {
        NorthPickerActivity activity = start(NorthPickerActivity.class,
                new Intent(context, NorthPickerActivity.class).putExtra(NorthPickerActivity.INTENT_KEY_DECLINATION, 2.345));
        ListView list = activity.getListView();
        TextView magnetic = list.getAdapter().getView(2, null, list).findViewById(R.id.row_description);
        // The declination of 2.345 passed in is shown in the magnetic row rounded to two decimals,
        // 2.35°.
        assertTrue(magnetic.getText().toString().contains("2.35\u00b0"));
        Spinner north = list.getAdapter().getView(0, null, list).findViewById(R.id.row_spinner);
        north.setSelection(1);
        // Choosing the second entry of row 0's spinner should store 1 as the north preference.
        // Idling lets any posted selection callback run before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new Preferences(context).getCompassDirectionNorth());
    }

    private static Route routeAt(double lat, double lon) {
        Route route = new Route();
        // Two track points 0.01 degrees of latitude apart give the route a short track starting at
        // the given position.
        route.getTracks().startTrack();
        route.getTracks().addTrackPoint(new RouteItem(lat, lon));
        route.getTracks().addTrackPoint(new RouteItem(lat + 0.01, lon));
        route.setMetadataTrackInfo();
        return route;
    }

    @Test
    public void aFilterByTheCurrentPositionFromThePickerKeepsOnlyTheNearbyRoutes() {
        RouteCache cache = new RouteCache(context);
        Route near = routeAt(52.0, 5.0);
        cache.saveItem(near);
        // The second route lies roughly 490 km from the first.
        cache.saveItem(routeAt(48.0, 2.0));

        ActivityController<FilterEditActivity> filterScreen = Robolectric.buildActivity(FilterEditActivity.class,
                new Intent(context, FilterEditActivity.class).putExtra(FilterEditActivity.FILTER_KEY, new RouteFilterParameters())).setup();
        ListView rows = filterScreen.get().getListView();
        // The last row of a fresh route filter opens the area picker, as the class name check
        // below confirms.
        tap(rows, rows.getAdapter().getCount() - 1);
        Intent pick = shadowOf(filterScreen.get()).getNextStartedActivityForResult().intent;
        assertEquals(FilterPositionSearchActivity.class.getName(), pick.getComponent().getClassName());

        FilterPositionSearchActivity picker = start(FilterPositionSearchActivity.class, pick);
        // The picker offers everywhere, the current position and the current part of the map.
        // Index 1 picks the current position.
        assertEquals(List.of(context.getString(R.string.general_Everywhere), context.getString(R.string.currentPosition_title),
                context.getString(R.string.general_CurrentPartMap)), rowTitles(picker.getListView()));
        tap(picker.getListView(), 1);
        // The picker's result is passed to the filter screen directly. The main looper is then
        // idled so the screen takes in the result before OK is pressed.
        shadowOf(filterScreen.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        filterScreen.get().getWindow().getDecorView().findViewById(R.id.cancel_ok_action_bar_button_ok).performClick();

        RouteFilterParameters filter = shadowOf(filterScreen.get()).getResultIntent().getParcelableExtra(FilterEditActivity.FILTER_KEY);
        assertEquals(Filter.Area.CURRENT_POSITION, filter.area);
        // 5.05 lies about 3.4 km east of the near route's start at latitude 52, against roughly
        // 490 km to the other route.
        filter.setCurrentPositionWGS(new DBPoint(52.0, 5.05));
        List<FolderItem> kept = cache.getFolderItemsWithFilter(filter, Formatter.createSystemOfMeasureFormatter(FormatSystemOfMeasurement.METRIC));
        cache.close();
        assertEquals(1, kept.size());
        // Only the near route's LID remains.
        assertEquals(near.getLID(), kept.get(0).getLID());
    }
}
