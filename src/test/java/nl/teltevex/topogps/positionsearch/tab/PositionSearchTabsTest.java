/*
 * Drives the position search screens under Robolectric and checks what they store: the waypoint a
 * WGS84 entry saves, the position each coordinate notation yields, and the route the compass tab
 * saves. Each test runs against a local server that setUp creates and tearDown stops. Preferences
 * are written before an activity starts, because the activity reads its tab and last known
 * position when it is created. The entry helper builds a coordinate tab with no screen. The other
 * tests press the real save button and read the result back from the waypoint and route caches.
 */
package nl.teltevex.topogps.positionsearch.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.List;

import be.rdzl.topo.gps.R;
import localserver.LocalServer;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.AppServer;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.AddWaypointPositionSearchActivity;
import nl.teltevex.topogps.positionsearch.BasePositionSearchActivity;
import nl.teltevex.topogps.positionsearch.PositionSearchActivity;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.table.DegreeMinutesSecondsRow;
import nl.teltevex.topogps.table.TitleEditRow;
import nl.teltevex.topogps.table.TitleZoneRow;
import nl.teltevex.topogps.waypoint.Waypoint;

@RunWith(RobolectricTestRunner.class)
public class PositionSearchTabsTest {

    private LocalServer server;
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        // The server serves files from a new temporary directory, and the app's base URL is
        // pointed at it so the app's requests go there.
        server = LocalServer.start(Files.createTempDirectory("server").toFile());
        AppServer.setBaseURL(server.getBaseURL());
        context = RuntimeEnvironment.getApplication();
        // Android names the default shared preferences file after the package name plus
        // "_preferences", so values written here are the ones the app reads.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
        // Resetting the base URL keeps a later test from using the stopped server.
        AppServer.setBaseURL(null);
    }

    private <A extends BasePositionSearchActivity> A start(Class<A> type) {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs the tasks it posted, so the list is filled before any row is read.
        A activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void pressSave(BasePositionSearchActivity activity) {
        activity.getWindow().getDecorView().findViewById(R.id.cancel_ok_action_bar_button_ok).performClick();
    }

    private static TitleEditRow edit(BasePositionSearchActivity activity, int row) {
        // The row at the index must be a TitleEditRow, or the cast fails.
        return (TitleEditRow) activity.getListView().getAdapter().getItem(row);
    }

    /** Types the text into the field of the row, as the user does. */
    private static void type(BasePositionSearchActivity activity, int row, String text) {
        // The adapter is given no view to recycle, so each call builds a new row view and the text
        // is set in that view's field.
        ListView list = activity.getListView();
        ((EditText) list.getAdapter().getView(row, null, list).findViewById(R.id.row_edit)).setText(text);
    }

    private static void assertAt(double lat, double lon, DBPoint wgs, double tolerance) {
        // x holds the latitude and y the longitude, matching how DBPoint is built elsewhere in
        // these tests.
        assertEquals(lat, wgs.x, tolerance);
        assertEquals(lon, wgs.y, tolerance);
    }

    @Test
    public void savingAWGS84EntryStoresTheWaypointTitledByTheCoordinate() {
        // Tab index 1 is stored before the activity starts, so it opens on that tab; rows 1 and 2
        // then take the latitude and the longitude.
        preferences.edit().putInt("ps_wp_tab", 1).commit();
        AddWaypointPositionSearchActivity activity = start(AddWaypointPositionSearchActivity.class);
        type(activity, 1, "52.1");
        type(activity, 2, "5.2");
        pressSave(activity);

        WaypointCache cache = new WaypointCache(context);
        // The waypoint is saved into the current folder's waypoint folder, so it is looked up
        // there.
        List<Waypoint> saved = cache.loadItemsWithFolderLID(TopoGPSApp.getInstance(context).getCurrentFolder().waypointFolderLID);
        cache.close();
        assertEquals(1, saved.size());
        assertAt(52.1, 5.2, saved.get(0).getPositionWGS(), 1e-9);
        // The title is built from the coordinate with six decimals: 52.1 becomes "52.100000".
        assertEquals("52.100000 5.200000", saved.get(0).getTitle());
    }

    /** The waypoint a coordinate tab of the type makes of the rows' input (title row excluded). */
    private Waypoint entry(BasePositionSearchActivity activity, ProjectionID type, Object... inputs) {
        // The first argument is null, so the tab is built without a parent and no screen is
        // needed.
        PositionSearchCoordinateTab tab = new PositionSearchCoordinateTab(null, activity, new DisplayProperties(activity),
                TopoGPSApp.getInstance(context), type, false);
        for (int i = 0; i < inputs.length; i++) {
            // Index 0 of items is the title row, so input i goes to row i + 1; passing more inputs
            // than there are rows runs past the list.
            Object row = tab.items.get(i + 1);
            if (row instanceof TitleZoneRow) {
                // A zone input such as "31 UET" splits into the zone number "31" and the letters
                // "UET"; an input with no space fails at zone[1].
                String[] zone = ((String) inputs[i]).split(" ");
                ((TitleZoneRow) row).setZoneNumber(zone[0]);
                ((TitleZoneRow) row).setZoneChars(zone[1]);
            } else if (row instanceof DegreeMinutesSecondsRow) {
                // A DMS input such as "N 52 5 24.0" splits into hemisphere, degrees, minutes and
                // seconds. S and W set the sign to -1; any other letter sets it to +1.
                String[] dms = ((String) inputs[i]).split(" ");
                ((DegreeMinutesSecondsRow) row).setHemisphereSign(dms[0].equals("S") || dms[0].equals("W") ? -1 : 1);
                ((DegreeMinutesSecondsRow) row).setDegrees(dms[1]);
                ((DegreeMinutesSecondsRow) row).setMinutes(dms[2]);
                ((DegreeMinutesSecondsRow) row).setSeconds(dms[3]);
            } else {
                ((TitleEditRow) row).setInput((String) inputs[i]);
            }
        }
        // getWaypoint is read after setupRows(false) and returns null for an entry the tab
        // refuses, as the asserts below rely on.
        tab.setupRows(false);
        return tab.getWaypoint();
    }

    @Test
    public void everyNotationGivesItsPositionAndIncompleteGridEntriesAreRefused() {
        PositionSearchActivity activity = start(PositionSearchActivity.class);
        // 52°5'24" is 52 + 5/60 + 24/3600 = 52.09. W 5°7'12" is 5 + 7/60 + 12/3600 = 5.12, made
        // negative by W, so -5.12.
        assertAt(52.09, -5.12, entry(activity, ProjectionID.WGS84_DEGREE_MINUTES_SECONDS, "N 52 5 24.0", "W 5 7 12.0").getPositionWGS(), 1e-9);
        // Easting 500000 lies on the central meridian of UTM zone 31, which is 3° east, so the
        // point comes out on longitude 3.
        assertAt(52.0, 3.0, entry(activity, ProjectionID.UTM_WORLD, "31 U", "500000", "5761038").getPositionWGS(), 1e-4);
        // This is the same point in MGRS: the ten digits split into a five-digit easting 00000 and
        // a northing 61038 within square ET of zone 31U.
        assertAt(52.0, 3.0, entry(activity, ProjectionID.MGRS_WORLD, "31 UET", "0000061038").getPositionWGS(), 1e-4);
        assertAt(56.797, -5.004, entry(activity, ProjectionID.OSNG, "NN", "16667", "71283").getPositionWGS(), 2e-3);
        // An RD entry keeps its own notation: the title repeats the entered numbers and the true
        // position stays in RD, while the WGS position is converted.
        Waypoint rd = entry(activity, ProjectionID.RD, "155000", "463000");
        assertAt(52.15517, 5.38721, rd.getPositionWGS(), 1e-4);
        assertEquals("RD 155000 463000", rd.getTitle());
        assertEquals(ProjectionID.RD, rd.getTruePosition().srsID);

        // These entries are refused: nine digits, which cannot split evenly; a zone without its
        // square letters; an OSNG easting and northing of unequal length (four against five
        // digits); and all fields empty.
        assertNull(entry(activity, ProjectionID.MGRS_WORLD, "31 UET", "000006103"));
        assertNull(entry(activity, ProjectionID.MGRS_WORLD, "31 U", "0000061038"));
        assertNull(entry(activity, ProjectionID.OSNG, "NN", "1666", "71283"));
        assertNull(entry(activity, ProjectionID.OSNG, "", "", ""));
    }

    /** The route the compass tab saves for the entered distance (m) and angle, under the given north. */
    private Route compassRoute(int north, String meters, String degrees) {
        // Tab 2 is the compass tab. The last known position is stored as the raw bits of a double,
        // so it is written with doubleToLongBits and read back as 52.0 and 5.0.
        preferences.edit().putInt("ps_tab", 2).putInt("compassDirectionNorth", north)
                .putLong("lastKnownLat", Double.doubleToLongBits(52.0)).putLong("lastKnownLon", Double.doubleToLongBits(5.0)).commit();
        PositionSearchActivity activity = start(PositionSearchActivity.class);
        // Row 1 takes the distance in meters and row 2 the angle in degrees.
        edit(activity, 1).setInput(meters);
        edit(activity, 2).setInput(degrees);
        pressSave(activity);
        // isFinishing confirms the save closed the screen before the route is looked up.
        assertTrue(activity.isFinishing());

        RouteCache cache = new RouteCache(context);
        List<Route> routes = cache.loadItemsWithFolderLID(TopoGPSApp.getInstance(context).getCurrentFolder().routeFolderLID);
        // The newest route is the last one in the folder's list. It is loaded again by its LID and
        // must also be among the routes held by the map's route manager.
        Route route = cache.loadItemWithLID(routes.get(routes.size() - 1).getLID());
        cache.close();
        assertTrue(TopoGPSApp.getInstance(context).getMapViewManager().getRouteManager().getRouteLIDs().contains(route.getLID()));
        return route;
    }

    /**
     * Gives the initial great-circle bearing from one point to another in degrees, between -180
     * and 180: 0 is north and 90 is east. x is the latitude and y the longitude.
     */
    private static double bearing(DBPoint from, DBPoint to) {
        double lat1 = Math.toRadians(from.x), lat2 = Math.toRadians(to.x), dLon = Math.toRadians(to.y - from.y);
        return Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
    }

    @Test
    public void theCompassTabSavesAStraightRouteOfTheDistanceAndBearing() {
        // North setting 0 with 1500 m at 90°.
        Route route = compassRoute(0, "1500", "90");
        List<?> points = route.getTracks().getTracks().get(0).getTrackPoints();
        // A straight route has only its start and end as track points.
        assertEquals(2, points.size());
        DBPoint start = route.getWaypoints().get(0).getPositionWGS();
        DBPoint end = route.getWaypoints().get(1).getPositionWGS();
        assertAt(52.0, 5.0, start, 1e-12);
        // Distance.wgs and getLength both give kilometers, so 1500 m reads as 1.5.
        assertEquals(1.5, Distance.wgs(start, end), 1e-6);
        assertEquals(90, bearing(start, end), 1e-6);
        assertEquals(1.5, route.getLength(), 1e-6);
    }

    @Test
    public void underMagneticNorthTheDeclinationIsAdded() {
        // North setting 1 with 1000 m at 10°.
        Route route = compassRoute(1, "1000", "10");
        // The expected bearing adds the declination that the platform's GeomagneticField gives for
        // 52°N 5°E at sea level now. For example, a declination of 2° would turn the entered 10°
        // into a true bearing of 12°.
        double declination = new GeomagneticField(52f, 5f, 0, System.currentTimeMillis()).getDeclination();
        DBPoint start = route.getWaypoints().get(0).getPositionWGS();
        assertEquals(10 + declination, bearing(start, route.getWaypoints().get(1).getPositionWGS()), 1e-3);
    }
}
