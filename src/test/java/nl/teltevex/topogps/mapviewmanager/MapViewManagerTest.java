/*
 * Tests the map view manager under Robolectric with native graphics. Each test builds a manager on
 * the test application and lays its map view out at 600 × 800 pixels, the same size as the bitmaps
 * it draws into. The first test saves the state through Preferences and restores it on a second
 * manager. The second test adds a route and a waypoint, switches to the best map for that route,
 * and checks what lands on the new view. The third test keeps redrawing until tiles cover the
 * picture, writes a PNG, and checks tile and route pixels.
 */
package nl.teltevex.topogps.mapviewmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;
import nl.teltevex.topogps.cache.CacheDirectories;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.TestAppServer;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteManagerTest;
import nl.teltevex.topogps.waypoint.Waypoint;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewManagerTest {

    /**
     * JUnit starts this rule before each test and stops it after, so every test gets a fresh
     * server.
     */
    @Rule
    public final TestAppServer server = new TestAppServer();

    /**
     * The map filter accepts every map except CH_TOPO, the second function returns null for any
     * map, and the manager starts on BE_TOPO. Path computation is made synchronous so a route's
     * path exists as soon as addRoute returns, before any zoom or draw.
     */
    private static MapViewManager manager() {
        Context context = RuntimeEnvironment.getApplication();
        MapViewManager manager = new MapViewManager(context, 2f, new CacheDirectories(context, 0), mapID -> mapID != MapID.CH_TOPO, mapID -> null, MapID.BE_TOPO);
        manager.getRouteManager().setComputePathsAsynchronously(false);
        return manager;
    }

    /**
     * Measuring with EXACTLY specs and then laying out at the origin gives the view a fixed 600 ×
     * 800 size. Screen points read afterwards match pixels in the 600 × 800 bitmaps.
     */
    private static MapView laidOut(MapViewManager manager) {
        MapView view = manager.getBaseLayerManager().getMapView();
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        return view;
    }

    /**
     * Depth-first count that includes the root itself. For example, a group holding one
     * MarkerIconView and a plain view returns 1.
     */
    private static int count(View view, Class<?> type) {
        int n = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), type);
        }
        return n;
    }

    /** Whether tiles cover the picture: opaque at every 100th pixel. */
    private static boolean covered(Bitmap bitmap) {
        // Samples start at 1 and step by 100, so a 600 × 800 bitmap is probed on a 6 × 8 grid of
        // 48 pixels. A freshly erased bitmap fails at (1, 1) straight away.
        for (int x = 1; x < bitmap.getWidth(); x += 100) {
            for (int y = 1; y < bitmap.getHeight(); y += 100) {
                if (Color.alpha(bitmap.getPixel(x, y)) < 255) return false;
            }
        }
        return true;
    }

    /**
     * A DBPoint here holds latitude in x and longitude in y, and both must match within 1e-6
     * degrees.
     */
    private static void assertNear(DBPoint expected, DBPoint actual) {
        assertEquals(expected.x, actual.x, 1e-6);
        assertEquals(expected.y, actual.y, 1e-6);
    }

    @Test
    public void centreAndStateSurviveAStopThroughThePreferences() {
        MapViewManager manager = manager();
        MapView view = laidOut(manager);
        DBPoint brussels = new DBPoint(50.85, 4.35);
        view.setWGSCenter(brussels, false);
        assertNear(brussels, view.getWGSCenter());
        view.setScaleFromCenter(0.25);
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.save(manager.getState());

        MapViewManager restored = manager();
        // The second manager has never moved, so the centre and scale it ends up with can only
        // come from the saved preferences.
        restored.setState(preferences.getMapViewState(), MapViewState.MapCenterPreference.LAST_KNOWN_POSITION);
        assertNear(brussels, restored.getBaseLayerManager().getMapView().getWGSCenter());
        assertEquals(0.25, restored.getBaseLayerManager().getMapView().getScale(), 1e-9);

        // A known position wins when asked for, and is saved where the preferences read it.
        DBPoint position = new DBPoint(51.0, 4.0);
        // The same centre and scale are passed, but with a position given under
        // LAST_KNOWN_POSITION the view centres on (51.0, 4.0) instead of Brussels.
        restored.setState(new MapViewState(MapID.BE_TOPO, brussels, 0.25, position), MapViewState.MapCenterPreference.LAST_KNOWN_POSITION);
        assertNear(position, restored.getBaseLayerManager().getMapView().getWGSCenter());
        preferences.save(restored.getState());
        assertNear(position, preferences.getLastKnownPositionWGS());
    }

    @Test
    public void routesAndWaypointsMoveToTheNewMapViewOnAMapChange() {
        MapViewManager manager = manager();
        laidOut(manager);
        Route route = RouteManagerTest.route(3, 48.85, 2.30, 48.87, 2.40);
        manager.getRouteManager().addRoute(route);
        manager.getWaypointManager().addWaypoint(new Waypoint(new DBPoint(48.86, 2.35)), false);

        // The route and waypoint lie near 48.86°N 2.35°E, and the best map chosen for them is
        // FR_TOPO.
        assertEquals(BestMapResult.BestMapType.COULD_OPEN_BEST_MAP, manager.getBaseLayerManager().changeToBestMapForRoute(route).getType());
        assertEquals(MapID.FR_TOPO, manager.getBaseLayerManager().getBaseLayerMapID());
        // The map view is fetched and laid out again after the change, so the view that gets drawn
        // and inspected is the one the manager holds now.
        MapView view = laidOut(manager);
        assertTrue(manager.getRouteManager().zoomToRouteWithLID(3));
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The waypoint's WGS position goes through the view's coordinate to map pixels and then to
        // a screen point. That pixel must be at least partly opaque.
        DBPoint middle = view.getScreenPointWithMapPoint(view.getCoordinate().xyFromWGS(new DBPoint(48.86, 2.35)));
        assertTrue(Color.alpha(bitmap.getPixel((int) middle.x, (int) middle.y)) > 0);
        // The corner stays fully transparent, so this picture holds only overlays and no tiles.
        assertEquals(0, Color.alpha(bitmap.getPixel(5, 5)));
        // Exactly one marker icon view sits in the view tree, matching the single waypoint added.
        assertEquals(1, count(view, MarkerIconView.class));
    }

    @Test
    public void drawsPlaceholderTilesAndARouteIntoAPicture() throws Exception {
        MapViewManager manager = manager();
        MapView view = laidOut(manager);
        manager.getRouteManager().addRoute(RouteManagerTest.route(9, 50.80, 4.30, 50.85, 4.40, 50.83, 4.50));
        assertTrue(manager.getRouteManager().zoomToRouteWithLID(9));
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        // Each round idles the main looper so posted work runs, sleeps 10 ms, erases to
        // transparent and redraws. The loop stops as soon as covered() holds, or after 500 rounds,
        // which is about 5 s of sleeping.
        for (int i = 0; i < 500 && !covered(bitmap); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            bitmap.eraseColor(0);
            view.draw(new Canvas(bitmap));
        }
        // The picture is written to the directory in the screenshotDir system property, or to
        // "target" when that property is unset.
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("screenshotDir", "target"), "map-view-BE_TOPO-route.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int tile = LocalServer.tileFillColor("BE_TOPO");
        // Near the top centre no route is expected, so the pixel must be exactly the colour
        // LocalServer gives BE_TOPO tiles.
        assertEquals(tile, bitmap.getPixel(300, 20));
        DBPoint onRoute = view.getScreenPointWithMapPoint(view.getCoordinate().xyFromWGS(new DBPoint(50.80, 4.30)));
        int routePixel = bitmap.getPixel((int) onRoute.x, (int) onRoute.y);
        // The route's first point must be opaque and differ from the tile colour, which shows the
        // route is painted over the tiles.
        assertTrue(routePixel != tile && Color.alpha(routePixel) == 255);
    }
}
