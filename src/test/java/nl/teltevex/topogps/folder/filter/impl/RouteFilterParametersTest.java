/*
 * Checks RouteFilterParameters.keeps, which decides whether a route passes the text, type and area
 * criteria, and checks that the parameters survive writing to a Parcel and reading back through
 * CREATOR. Routes are built in memory with only a title, type and WGS bounds, and are never saved.
 */
package nl.teltevex.topogps.folder.filter.impl;

import static nl.teltevex.topogps.waypoint.WaypointParcelTest.roundTrip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteType;

@RunWith(RobolectricTestRunner.class)
public class RouteFilterParametersTest {

    private static Route route(String title, RouteType type, WGSBounds bounds) {
        Route route = new Route();
        route.setTitle(title);
        route.setType(type);
        route.setWGSBounds(bounds);
        return route;
    }

    @Test
    public void keepsMatchingRoutesOnly() {
        RouteFilterParameters p = new RouteFilterParameters();
        // Given in upper case yet it matches "Round the lake", so the text comparison ignores
        // case.
        p.text = "LAKE";
        p.type = RouteType.CYCLING;
        p.area = Filter.Area.POSITION;
        p.positionWGS = new DBPoint(52.0, 5.0);
        p.maxDistanceInKM = 5;

        // These bounds contain the filter position at their centre, so the distance is zero.
        WGSBounds around = new WGSBounds(51.9, 4.9, 52.1, 5.1);
        Route match = route("Round the lake", RouteType.CYCLING, around);
        assertTrue(p.keeps(match));
        // 0.04 degrees of latitude (about 4.4 km) north of the position: within 5 km.
        assertTrue(p.keeps(route("lake north", RouteType.CYCLING, new WGSBounds(52.04, 5.0, 52.2, 5.1))));
        // The nearest edge, at 52.1, lies 0.1 degrees or about 11 km north, which is beyond the 5
        // km limit.
        assertFalse(p.keeps(route("lake far", RouteType.CYCLING, new WGSBounds(52.1, 5.0, 52.2, 5.1))));
        assertFalse(p.keeps(route("lake", RouteType.WALKING, around)));
        assertFalse(p.keeps(route("river", RouteType.CYCLING, around)));
        // A route with no bounds cannot be placed, so it fails the position filter.
        assertFalse(p.keeps(route("lake", RouteType.CYCLING, null)));
        Route description = route("x", RouteType.CYCLING, around);
        description.setDescription("by the lake");
        // The text may match the description when the title does not.
        assertTrue(p.keeps(description));
        match.setFolder(true);
        // A folder is never kept, even when all of its fields match.
        assertFalse(p.keeps(match));

        p.type = null;
        p.area = Filter.Area.CURRENT_MAP;
        // No map bounds have been set yet, so the current-map area lets every route through,
        // including one with no bounds.
        assertTrue("unknown map keeps all", p.keeps(route("lake", RouteType.BOAT, null)));
        p.setMapWGSBounds(new WGSBounds(52.05, 5.05, 52.3, 5.3));
        // These bounds only partly overlap the map, from 52.05 to 52.1 and from 5.05 to 5.1, and
        // that is enough to be kept.
        assertTrue(p.keeps(route("lake", RouteType.BOAT, around)));
        assertFalse(p.keeps(route("lake", RouteType.BOAT, new WGSBounds(51.0, 4.0, 51.5, 4.5))));
    }

    @Test
    public void surviveParcelByValue() {
        RouteFilterParameters p = new RouteFilterParameters();
        p.text = "lake";
        p.type = RouteType.WALKING;
        p.area = Filter.Area.POSITION;
        p.positionWGS = new DBPoint(52, 5);
        // roundTrip writes the parameters to a Parcel and reads them back with CREATOR; equals
        // compares values, so every field must survive.
        assertEquals(p, roundTrip(p, RouteFilterParameters.CREATOR));
        p.type = null;
        // A null type has to survive the Parcel as well.
        assertEquals(p, roundTrip(p, RouteFilterParameters.CREATOR));
        assertFalse(p.equals(new RouteFilterParameters()));
    }
}
