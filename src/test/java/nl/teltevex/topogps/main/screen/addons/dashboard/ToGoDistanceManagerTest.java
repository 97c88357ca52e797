/*
 * Robolectric test of ToGoDistanceManager, which finds the route nearest to a location and the
 * distance left from there to the route's end. A route of two tracks along the equator is fed in
 * as one of the listed routes, and then as the planned route. Locations on and off the route check
 * the followed route's LID, whether it is the planned one, and the distance in kilometres.
 */
package nl.teltevex.topogps.main.screen.addons.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;

@RunWith(RobolectricTestRunner.class)
public class ToGoDistanceManagerTest {

    /**
     * Wraps a bare Location that has only latitude and longitude.
     */
    private static ExtendedLocation at(double lat, double lon) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return new ExtendedLocation(location, 0.0);
    }

    @Test
    public void distanceToGoRunsFromTheNearestPointToTheEndOfTheNearestRoute() {
        // Two tracks along the equator: 0 to 0.1 and 0.2 to 0.3 degrees east (11.1 km each).
        FList<RouteItem> first = new FList<>();
        first.add(new RouteItem(0, 0));
        first.add(new RouteItem(0, 0.1));
        FList<RouteItem> second = new FList<>();
        second.add(new RouteItem(0, 0.2));
        second.add(new RouteItem(0, 0.3));
        Route route = new Route();
        route.setLID(5);
        route.getTracks().addTrack(new RouteTrack(first));
        route.getTracks().addTrack(new RouteTrack(second));
        FList<Route> routes = new FList<>();
        routes.add(route);

        ToGoDistanceManager manager = new ToGoDistanceManager();
        manager.setRoutes(routes);
        manager.onLocationChanged(at(0.001, 0.05));
        assertEquals(Integer.valueOf(5), manager.getCurrentRouteLID());
        assertFalse(manager.currentRouteIsPlanned());
        // At 0.05 E the nearest point is halfway along the first track: 0.05 degree of it plus the
        // 0.1 degree second track leaves 0.15 degree, about 1.5 × 11.119 km.
        assertEquals(1.5 * 11.119, manager.getToGoDistanceInKM(), 0.01);

        // Off the route: nothing is followed.
        manager.onLocationChanged(at(0.01, 0.05));
        assertNull(manager.getCurrentRouteLID());
        assertTrue(Double.isNaN(manager.getToGoDistanceInKM()));

        manager.setPlannedRoute(route);
        // With the list emptied, only the planned route can be followed.
        manager.setRoutes(new FList<>());
        manager.onLocationChanged(at(0, 0.25));
        assertTrue(manager.currentRouteIsPlanned());
        // A followed planned route gives no LID.
        assertNull(manager.getCurrentRouteLID());
        // From 0.25 to the end at 0.3 is 0.05 degree, about 0.5 × 11.119 km.
        assertEquals(0.5 * 11.119, manager.getToGoDistanceInKM(), 0.01);
    }
}
