package nl.teltevex.topogps.dataimpexp.dataformats.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.time.Instant;

import nl.teltevex.topogps.dataimpexp.dataformats.ParserRecorder;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.InvalidXMLRootElementException;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;

@RunWith(RobolectricTestRunner.class)
public class GPXParserTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:topogps=\"urn:x\">\n"
            + "<metadata><name>Walk</name><extensions><topogps:uid>7</topogps:uid></extensions></metadata>\n"
            + "<wpt lat=\"52.1\" lon=\"5.1\"><ele>10.5</ele><name>Start &amp; end</name></wpt>\n"
            + "<trk><name>Track</name>\n"
            + "<trkseg><trkpt lat=\"52.0\" lon=\"5.0\"><ele>1.5</ele><time>2020-01-02T03:04:05Z</time></trkpt>"
            + "<trkpt lat=\"52.001\" lon=\"5.001\"><ele>2</ele><time>2020-01-02T03:04:06.500Z</time></trkpt></trkseg>\n"
            + "<trkseg><trkpt lat=\"52.01\" lon=\"5.01\"/></trkseg></trk>\n"
            + "<rte><name>Planned</name><rtept lat=\"51\" lon=\"4\"/><rtept lat=\"51.1\" lon=\"4.1\"/></rte>\n"
            + "</gpx>\n";

    private static long time(String seconds) {
        return Instant.parse("2020-01-02T03:04:" + seconds + "Z").toEpochMilli();
    }

    private ParserRecorder parse(String text) throws Exception {
        return new ParserRecorder().run(new GPXParser(), new File(temp.getRoot(), "walk.gpx"), text, temp.getRoot());
    }

    @Test
    public void readsTrackRouteAndWaypoints() throws Exception {
        ParserRecorder r = parse(GPX);
        assertEquals("[route Track, route Planned]", r.events.toString());
        Route track = r.routes.get(0);
        assertEquals(7, track.getUID());
        assertEquals(2, track.getTracks().getTracks().size());
        RouteItem first = track.getTracks().getTracks().get(0).getTrackPoints().get(0);
        assertEquals(52.0, first.getLat(), 0);
        assertEquals(1.5, first.getAltitude(), 0);
        assertEquals(time("05"), first.getTimeStamp().getTime());
        assertEquals(time("06.500"), track.getTracks().getTracks().get(0).getTrackPoints().get(1).getTimeStamp().getTime());
        assertEquals("Start & end", track.getWaypoints().get(0).getTitle());
        assertEquals(10.5, track.getWaypoints().get(0).getAltitude(), 0);
        RouteTrack planned = r.routes.get(1).getTracks().getTracks().get(0);
        assertEquals(2, planned.getTrackPoints().size());
        assertEquals(4.1, planned.getTrackPoints().get(1).getLon(), 0);
    }

    @Test
    public void waypointsAloneAreReportedOnce() throws Exception {
        ParserRecorder r = parse("<gpx><wpt lat=\"1\" lon=\"2\"/><wpt lat=\"3\" lon=\"4\"/></gpx>");
        assertEquals("[waypoints 2]", r.events.toString());
    }

    @Test
    public void exportedRouteReadsBack() throws Exception {
        Route route = parse(GPX).routes.get(0);
        route.getTracks().getTracks().get(1).getTrackPoints().add(new RouteItem(Double.NaN, Double.NaN));
        StringBuilder xml = new StringBuilder();
        new GPXExporter<RuntimeException>(xml::append).exportRoute(route);
        Route back = parse(xml.toString()).routes.get(0);
        assertEquals("Track", back.getTitle());
        assertEquals(2, back.getTracks().getTracks().size());
        RouteItem second = back.getTracks().getTracks().get(0).getTrackPoints().get(1);
        assertEquals(2.0, second.getAltitude(), 0);
        assertEquals(time("06"), second.getTimeStamp().getTime());
        assertEquals(1, back.getTracks().getTracks().get(1).getTrackPoints().size());
        assertEquals("Start & end", back.getWaypoints().get(0).getTitle());
    }

    @Test
    public void malformedOrForeignFilesThrow() throws Exception {
        GPXParser parser = new GPXParser();
        try {
            new ParserRecorder().run(parser, new File(temp.getRoot(), "a.gpx"), "<gpx>\n<trk>\n<trkseg></trk>\n</gpx>", null);
            fail();
        } catch (XmlPullParserException e) {
            assertEquals(3, e.getLineNumber());
            assertTrue(parser.isXML());
        }
        try {
            parse("<?xml version=\"1.0\"?>\n<kml><Document/></kml>");
            fail();
        } catch (InvalidXMLRootElementException expected) {
        }
        parser = new GPXParser();
        try {
            new ParserRecorder().run(parser, new File(temp.getRoot(), "b.gpx"), "PK\u0003\u0004 not xml", null);
            fail();
        } catch (XmlPullParserException e) {
            assertFalse(parser.isXML());
        }
    }
}
