/*
 * Checks that a Route written to a Parcel and read back through Route.CREATOR keeps its metadata,
 * its tracks and point details, and its waypoints. roundTrip comes from WaypointParcelTest. The
 * route gets two tracks built with startTrack and addTrackPoint, a first point with a timestamp
 * and speed, and a waypoint. setMetadataTrackInfo runs before the route is parcelled. Length and
 * bounds are compared after the round trip.
 */
package nl.teltevex.topogps.route;

import static nl.teltevex.topogps.waypoint.WaypointParcelTest.roundTrip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.waypoint.Waypoint;

@RunWith(RobolectricTestRunner.class)
public class RouteParcelTest {

    @Test
    public void routeSurvivesParcel() {
        Route route = new Route();
        route.setTitle("Loop");
        route.setType(RouteType.CYCLING);
        route.setCopyrightYear(2020);
        route.setTopoGPSversion("1.2");
        route.setUID(42);
        // startTrack opens a track that the following addTrackPoint calls fill. The second call
        // below begins another, which gives two tracks of 2 and 1 points.
        route.getTracks().startTrack();
        RouteItem item = new RouteItem(52.0, 5.0);
        item.setTimeStamp(new Date(5000));
        item.setSpeed(3);
        route.getTracks().addTrackPoint(item);
        route.getTracks().addTrackPoint(new RouteItem(52.01, 5.0));
        route.getTracks().startTrack();
        route.getTracks().addTrackPoint(new RouteItem(52.1, 5.1));
        route.addWaypoint(new Waypoint(new DBPoint(52.05, 5.05)));
        // Called only once all points and the waypoint are in place, so whatever it derives from
        // the tracks is part of what gets parcelled.
        route.setMetadataTrackInfo();

        Route r = roundTrip(route, Route.CREATOR);
        assertEquals("Loop", r.getTitle());
        assertEquals(RouteType.CYCLING, r.getType());
        assertEquals(2020, r.getCopyrightYear());
        assertEquals("1.2", r.getTopoGPSVersion());
        assertEquals(42, r.getUID());
        // Length is compared against the original with zero tolerance, so it must come back
        // exactly and not be rounded.
        assertEquals(route.getLength(), r.getLength(), 0);
        // 52.1 is the third point's latitude, the highest on the route, above the waypoint's
        // 52.05.
        assertEquals(52.1, r.getWGSBounds().north_lat, 0);
        assertEquals(2, r.getTracks().getTracks().size());
        RouteTrack first = r.getTracks().getTracks().get(0);
        assertEquals(2, first.getTrackPoints().size());
        assertEquals(new Date(5000), first.getTrackPoints().get(0).getTimeStamp());
        assertEquals(3, first.getTrackPoints().get(0).getSpeed(), 0);
        // The second point never had a timestamp, so null must survive the parcel rather than
        // turning into some default date.
        assertNull(first.getTrackPoints().get(1).getTimeStamp());
        assertEquals(new DBPoint(52.05, 5.05), r.getWaypoints().get(0).getPositionWGS());
    }
}
