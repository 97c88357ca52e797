/*
 * Tests that RouteManager keeps routes by LID, draws them on the map view's path layer and zooms
 * to frame one of them. One helper builds a single-track Route from latitude/longitude pairs.
 * Another counts the drawLine calls the path layer makes on a bitmap canvas the size of the view.
 * The test first switches off asynchronous path computation, so paths exist as soon as routes are
 * added. It then checks drawing before and after zooming, replacement by LID, and removal.
 */
package nl.teltevex.topogps.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import nl.teltevex.topogps.main.screen.addons.dashboard.ToGoDistanceManager;
import nl.teltevex.topogps.mapviewmanager.TestMapViews;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.WaypointManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteManagerTest {

    /**
     * Reads latLons in pairs of latitude then longitude, so route(7, 50.80, 4.30, 50.85, 4.40)
     * gives one track of two RouteItems. An odd number of values makes latLons[i + 1] run past the
     * end and throw.
     */
    public static Route route(int lid, double... latLons) {
        FList<RouteItem> items = new FList<>();
        for (int i = 0; i < latLons.length; i += 2) items.add(new RouteItem(latLons[i], latLons[i + 1]));
        Route route = new Route();
        route.setLID(lid);
        route.getTracks().addTrack(new RouteTrack(items));
        return route;
    }

    private static int drawnLines(MapView mapView) {
        // A one-element array is used because a local captured by the anonymous Canvas must be
        // effectively final, yet the count has to change.
        int[] count = {0};
        Canvas canvas = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                // Only drawLine is counted; any other drawing the layer does on this canvas is
                // ignored.
                count[0]++;
            }
        };
        mapView.getPathLayer().onDraw(canvas);
        return count[0];
    }

    @Test
    public void addedRouteIsDrawnOnThePathLayerAndZoomFramesIt() {
        MapView mapView = TestMapViews.create(MapID.BE_TOPO, 800, 1200);
        mapView.setWGSCenter(new DBPoint(50.0, 5.5), false);
        RouteManager routeManager = new RouteManager(mapView, new WaypointManager(RuntimeEnvironment.getApplication(), mapView), new ToGoDistanceManager());
        // Paths are computed synchronously here, so the draw counts below don't depend on
        // background work having finished.
        routeManager.setComputePathsAsynchronously(false);
        Route route = route(7, 50.80, 4.30, 50.85, 4.40, 50.83, 4.50);
        routeManager.addRoute(route);
        routeManager.addRoute(route(8, 51.2, 3.0, 51.21, 3.01));
        assertEquals(2, routeManager.getRouteLIDs().size());
        // The view is centred at 50.0, 5.5, away from both routes, so nothing is drawn even though
        // two routes are loaded.
        assertEquals(0, drawnLines(mapView));

        // Zooming to LID 7 alone must move the view so that route becomes visible, which the later
        // draw count relies on.
        assertTrue(routeManager.zoomToRoutesWithLIDs(new FList<>(java.util.Collections.singletonList(7))));
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (RouteItem item : route.getTracks().getTracks().get(0).getTrackPoints()) {
            // Each track point goes from WGS to map coordinates and then to screen pixels, the
            // same path the drawing takes.
            DBPoint screen = mapView.getScreenPointWithMapPoint(mapView.getCoordinate().xyFromWGS(item.getPositionWGS()));
            minX = Math.min(minX, screen.x);
            maxX = Math.max(maxX, screen.x);
            minY = Math.min(minY, screen.y);
            maxY = Math.max(maxY, screen.y);
        }
        // Every point of route 7 must lie inside the 800 by 1200 view.
        assertTrue(minX >= 0 && maxX <= 800 && minY >= 0 && maxY <= 1200);
        // The framing must also be tight: the route spans more than 640 px across or more than 960
        // px down.
        assertTrue(maxX - minX > 0.8 * 800 || maxY - minY > 0.8 * 1200);
        assertTrue(drawnLines(mapView) > 0);

        // The same LID replaces the route; removing all leaves nothing to draw.
        routeManager.addRoute(route(7, 50.80, 4.30, 50.81, 4.31));
        // Adding LID 7 again replaced the earlier route instead of adding a third one.
        assertEquals(2, routeManager.getRoutes().size());
        routeManager.removeAllRoutes();
        assertEquals(0, drawnLines(mapView));
    }
}
