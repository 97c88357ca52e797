/*
 * Checks that waypoints become marker icon views with labels on a test map, that two nearby
 * markers are both drawn only at the larger scale, and that removal deletes their views. Views are
 * found by a recursive search of the map view, and the drawn count comes from a canvas that counts
 * path draws.
 */
package nl.teltevex.topogps.waypoint;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.TestMapViews;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaypointManagerTest {

    /**
     * Depth-first walk that adds every view of the given type, the start view included, to found
     * and returns that list.
     */
    private static <T extends View> ArrayList<T> find(View view, Class<T> type, ArrayList<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** How many of the icons draw themselves at the map's current scale. */
    private static int drawnIcons(MapView mapView) {
        int[] count = {0};
        // The canvas only counts drawPath calls and draws nothing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                count[0]++;
            }
        };
        for (MarkerIconView icon : find(mapView, MarkerIconView.class, new ArrayList<>())) {
            icon.draw(canvas);
        }
        // The count is halved, so each drawn icon is taken to make two drawPath calls.
        return count[0] / 2;
    }

    @Test
    public void waypointsBecomeMarkersAndCloseOnesShowOnlyWhenZoomedIn() {
        MapView mapView = TestMapViews.create(MapID.BE_TOPO, 800, 800);
        WaypointManager waypointManager = new WaypointManager(RuntimeEnvironment.getApplication(), mapView);
        Waypoint first = new Waypoint(new DBPoint(50.85, 4.35));
        first.setTitle("Brussels");
        waypointManager.addWaypoint(first, false);

        ArrayList<MarkerIconView> icons = find(mapView, MarkerIconView.class, new ArrayList<>());
        assertEquals(1, icons.size());
        DBPoint xy = mapView.getCoordinate().xyFromWGS(first.getPositionWGS());
        // The icon's x is the waypoint's position projected to map coordinates.
        assertEquals(xy.x, icons.get(0).get_xy().x, 1e-6);
        assertEquals("Brussels", find(mapView, WaypointLabel.class, new ArrayList<>()).get(0).getText().toString());

        // 100 m away: the icons overlap until the map is zoomed in far enough.
        waypointManager.addWaypoint(new Waypoint(new DBPoint(50.851, 4.35)), false);
        // At 0.05 the icons overlap and only one is drawn; at 2.0 both are.
        mapView.setXYCenter(xy, 0.05);
        assertEquals(1, drawnIcons(mapView));
        mapView.setXYCenter(xy, 2.0);
        assertEquals(2, drawnIcons(mapView));

        waypointManager.removeWaypoint(first, false);
        // Removing one waypoint removes only its icon; removeAllWaypoints then clears the rest.
        assertEquals(1, find(mapView, MarkerIconView.class, new ArrayList<>()).size());
        waypointManager.removeAllWaypoints();
        assertEquals(0, find(mapView, MarkerIconView.class, new ArrayList<>()).size());
    }
}
