/*
 * Runs a map scroll view under Robolectric at a fixed 400 by 300 size and checks several
 * behaviours: how a centre and scale pick a detail level and viewport, how screen and map points
 * convert under rotation, how touch gestures pan and zoom, and where marker views land. The
 * helpers build and lay out the view, compare points within a tolerance, and build multi-pointer
 * touch events. Every event takes its time from one shared counter, so the events within a test
 * always arrive in increasing time order.
 */
package nl.teltevex.topogps.mapviewmanager.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.TestMapViews;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.marker.MarkerLabel;
import nl.teltevex.topogps.marker.MarkerLabelPosition;
import nl.teltevex.topogps.marker.markerview.MarkerIconViewManager;
import nl.teltevex.topogps.marker.markerview.MarkerLabelViewManager;

@RunWith(RobolectricTestRunner.class)
public class MapScrollViewTest {

    /**
     * Event time in milliseconds for built touches. Each event advances it by 20, and every event
     * uses 0 as its down time.
     */
    private long time = 0;

    /** A 400 x 300 view on a 4096 px map with levels at scales 1, 0.5 and 0.25. */
    private MapScrollView layOut(MapScrollView view) {
        // Both specs use EXACTLY, so the measured size is 400 by 300 whatever the view would
        // prefer. Layout then places the view at the origin, which the asserted screen coordinates
        // assume.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        return view;
    }

    private MapScrollView mapView() {
        MapScrollView view = new MapScrollView(RuntimeEnvironment.getApplication(), 1f, 256, 1);
        view.setSize(4096, 4096);
        view.setScaleLimits(1 / 64.0, 2);
        for (int level = 0; level < 3; level++) {
            // Level i gets scale 1 / (1 << i), so levels 0, 1 and 2 have scales 1, 0.5 and 0.25.
            view.addDetailLevel(MapID.BE_TOPO, 256, 256, 1f / (1 << level), level);
        }
        // The view is laid out before it is returned, so results that depend on its size, such as
        // the viewport, are defined from the start.
        return layOut(view);
    }

    private static void assertPoint(double x, double y, DBPoint point, double delta) {
        assertEquals(x, point.x, delta);
        assertEquals(y, point.y, delta);
    }

    @Test
    public void centreScaleLevelViewportAndScreenPoints() {
        MapScrollView view = mapView();
        assertTrue(view.setXYCenter(new DBPoint(1000, 800), 0.5));
        assertPoint(1000, 800, view.getXYCenter(), 1e-9);
        // Scale 0.5 is exactly level 1's scale.
        assertEquals(1, view.getZoomLevel());
        // The viewport is in level-1 pixels. The centre (1000, 800) times 0.5 is (500, 400), and
        // half of the 400 by 300 screen on each side gives 300..700 by 250..550.
        assertEquals(new Rect(300, 250, 700, 550), view.detailManager.getViewport());

        // Scale 0.2 lies below level 1's 0.5, and the test expects level 2, whose scale is 0.25.
        view.setXYCenter(new DBPoint(2000, 1500), 0.2, false);
        assertPoint(2000, 1500, view.getXYCenter(), 1e-9);
        assertEquals(0.2, view.getScale(), 1e-12);
        assertEquals(2, view.getZoomLevel());
        // A null centre is refused with false.
        assertFalse(view.setXYCenter(null, 1));

        // Turned 90 degrees clockwise: 100 px east of the centre shows 20 px below the middle.
        view.setRotationAngleRelativeToBaseRotation(90, false);
        DBPoint screen = view.getScreenPointWithMapPoint(new DBPoint(2100, 1500));
        assertPoint(200, 170, screen, 1e-3);
        // Converting the screen point back must return the map point, and turning the view must
        // leave the centre where it was.
        assertPoint(2100, 1500, view.getMapPointWithScreenPoint(screen), 1e-3);
        assertPoint(2000, 1500, view.getXYCenter(), 1e-9);

        // The bounds fill the screen's height (the turned map is 200 high) and are centred.
        assertTrue(view.setXYBounds(new DBRect(500, 500, 700, 600), 1.0));
        // After a 90 degree turn the 200 wide, 100 high rect spans 200 px vertically and 100 px
        // across. 300 / 200 = 1.5 fits the height, while 400 / 100 = 4 would overflow it, so the
        // smaller 1.5 is chosen.
        assertEquals(1.5, view.getScale(), 1e-9);
        assertPoint(600, 550, view.getXYCenter(), 1e-9);
    }

    @Test
    public void dragAndPinchMoveAndZoom() {
        MapScrollView view = mapView();
        // At scale 1 a screen pixel equals a map pixel, so finger movement maps one to one onto
        // the centre.
        view.setXYCenter(new DBPoint(1000, 800), 1.0);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 150));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 260, 130));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 260, 130));
        // The finger moved by (+60, -20). The map follows the finger, so the centre moves the
        // other way, from (1000, 800) to (940, 820).
        assertPoint(940, 820, view.getXYCenter(), 1e-6);

        // Two fingers about the middle spread from 300 to 400 px apart.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 150));
        // The fingers start 200 px apart, and at every step their midpoint stays at x = 200, the
        // screen's middle.
        view.dispatchTouchEvent(touch(secondDown, 100, 150, 300, 150));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 150, 350, 150));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 150, 400, 150));
        view.dispatchTouchEvent(touch(secondUp, 0, 150, 400, 150));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 150));
        // 4/3 equals 400 / 300, the spread at the last move over the spread at the first move, not
        // 400 / 200 measured from the second finger's down. Because the midpoint stays on the
        // screen's middle, the centre does not move.
        assertEquals(4 / 3.0, view.getScale(), 1e-6);
        assertPoint(940, 820, view.getXYCenter(), 1e-6);
    }

    @Test
    public void markersAreLaidOutAtTheirMapPoints() {
        MapScrollView view = mapView();
        // Scale 0.5 together with a 30 degree turn makes the checks depend on both the scaling and
        // the rotation of the rotatable layer.
        view.setXYCenter(new DBPoint(1000, 800), 0.5);
        view.setRotationAngleRelativeToBaseRotation(30, false);
        View positionMarker = new View(RuntimeEnvironment.getApplication());
        // The marker is added with 20 and 20 as its last arguments. The check below uses the point
        // 10 px in from its left and top.
        view.getRotatableVisibleMarkerManager().addMarker(positionMarker, 0, 0, -0.5f, -0.5f, 20, 20);
        view.getRotatableVisibleMarkerManager().moveMarker(positionMarker, 1100, 850);
        MarkerIconViewManager icons = new MarkerIconViewManager(RuntimeEnvironment.getApplication(), 1f);
        MarkerLabelViewManager labels = new MarkerLabelViewManager(RuntimeEnvironment.getApplication(), 1f);
        view.addMarkerViewManager(icons);
        view.addMarkerViewManager(labels);
        Marker marker = new Marker(7, new DBPoint(900, 700), new MarkerIcon(MarkerIcon.Kind.WAYPOINT),
                new MarkerLabel("Top", MarkerLabelPosition.RIGHT_OF_ICON), 0);
        // The same marker goes into both managers; its icon and label views are read back through
        // the marker below.
        icons.addMarker(marker, 1, false);
        labels.addMarker(marker, 1, false);
        // Laying out again positions the marker views just added, whose left and top the
        // assertions read.
        layOut(view);

        View icon = marker.getIconView();
        assertOnScreenAt(view, positionMarker.getLeft() + 10, positionMarker.getTop() + 10, new DBPoint(1100, 850));
        assertOnScreenAt(view, icon.getLeft() + 10, icon.getTop() + 10, new DBPoint(900, 700));
        // The label's pivot is the marker point; the label is turned back upright about it.
        View label = marker.getLabelView();
        assertOnScreenAt(view, label.getLeft() + label.getPivotX(), label.getTop() + label.getPivotY(), new DBPoint(900, 700));
        // RIGHT_OF_ICON puts the label to the right of the icon in the layer's unturned
        // coordinates.
        assertTrue(label.getLeft() > icon.getLeft());
        // -30 undoes the layer's 30 degree turn, keeping the text upright.
        assertEquals(-30f, label.getRotation(), 1e-6);
    }

    @Test
    public void pointsOnTheShownMapAreCovered() {
        MapView view = TestMapViews.create(MapID.BE_TOPO, 400, 300);
        // WGS points here hold latitude in x and longitude in y.
        view.setWGSCenter(new DBPoint(50.5, 4.5), false);
        assertFalse(view.isUncoveredWGS(new DBPoint(50.5, 4.5)));
        assertTrue(view.isUncoveredWGS(new DBPoint(51.4, 6.3)));
        assertTrue(view.zoomToWGSPoints(new java.util.ArrayList<>(java.util.Collections.singletonList(new DBPoint(50.5, 4.5))), true));
    }

    /** The rotable layer's point, through the layer's turn and shift, lies on the map point. */
    private static void assertOnScreenAt(MapScrollView view, float x, float y, DBPoint xy) {
        float[] middle = {x, y};
        // getMatrix holds the layer's own rotation and translation, so mapping a child's point
        // through it gives where that point appears in the scroll view. The one pixel tolerance
        // covers child positions that are whole pixels.
        view.getRotableLayer().getMatrix().mapPoints(middle);
        DBPoint expected = view.getScreenPointWithMapPoint(xy);
        assertPoint(expected.x, expected.y, new DBPoint(middle[0], middle[1]), 1.0);
    }

    private MotionEvent touch(int action, float... xy) {
        // Each pointer takes one x, y pair, so integer division ignores an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow array order, so the second pair is pointer 1, matching the index
            // encoded in the pointer actions.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Advancing the time before building the event keeps event times strictly increasing
        // within a test.
        time += 20;
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
