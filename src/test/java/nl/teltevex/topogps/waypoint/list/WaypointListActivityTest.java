/*
 * Saves one waypoint through WaypointCache, then opens WaypointListActivity the way another
 * activity would. It checks that tapping the first row puts that waypoint on the map and centres
 * the map view on it, and that a second tap removes it again. The intent comes from the host's
 * Robolectric shadow, so the list gets the parameters that startFromActivity packed.
 */
package nl.teltevex.topogps.waypoint.list;

import static nl.teltevex.topogps.route.list.RouteListActivityTest.app;
import static nl.teltevex.topogps.route.list.RouteListActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.waypoint.Waypoint;

@RunWith(RobolectricTestRunner.class)
public class WaypointListActivityTest {

    @Test
    public void tappingAWaypointShowsItOnTheMap() {
        WaypointCache cache = new WaypointCache(app());
        Waypoint tower = new Waypoint(new DBPoint(52.1, 5.2));
        tower.setTitle("Tower");
        cache.saveItem(tower);
        cache.close();
        MapViewManager map = app().getMapViewManager();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WaypointListActivity.startFromActivity(host, map, new WaypointListActivityParameters());
        Intent intent = shadowOf(host).getNextStartedActivity();
        WaypointListActivity list = Robolectric.buildActivity(WaypointListActivity.class, intent).setup().get();

        tap(list, 0);
        // The comparison relies on saveItem having given tower its LID; the first waypoint on the
        // map must carry the same one.
        assertEquals(tower.getLID(), map.getWaypointManager().getWaypoints().getFirst().getLID());
        DBPoint center = map.getBaseLayerManager().getMapView().getWGSCenter();
        // The map centre is compared in WGS degrees with a 1e-6 tolerance, so small rounding in
        // the map view's conversion still passes.
        assertEquals(52.1, center.x, 1e-6);
        assertEquals(5.2, center.y, 1e-6);
        // Tapping the same row again takes the waypoint off the map, leaving the manager's list
        // empty.
        tap(list, 0);
        assertTrue(map.getWaypointManager().getWaypoints().isEmpty());
    }
}
