/*
 * Checks the KML reader on one document with nested folders, point and track placemarks, a
 * multi-geometry placemark, described images and network links, and checks that a placemark
 * written by KMLBuilder reads back. Each case feeds text through ParserRecorder, which records
 * events, waypoints and routes in order. The folder passed last to run decides which local images
 * and relative links are taken up.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Instant;
import java.util.Date;

import nl.teltevex.topogps.dataimpexp.dataformats.ParserRecorder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint3D;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.waypoint.Waypoint;

@RunWith(RobolectricTestRunner.class)
public class KMLParserTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Only the nested NetworkLink has a relative href. View's description mixes a br, an image
     * under images/ and a remote image.
     */
    private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document><name>Doc</name>\n"
            + "<Placemark><name>Top</name><Point><coordinates>5.0,52.0,3</coordinates></Point></Placemark>\n"
            + "<Folder><name>Walks</name>\n"
            + "<Placemark><name>View</name><description>Nice&lt;br/&gt;&lt;img src=\"images/a.jpg\"/&gt;&lt;img src=\"http://x/y.jpg\"/&gt;</description>"
            + "<Point><altitudeMode>absolute</altitudeMode><coordinates>5.1,52.1,12</coordinates></Point></Placemark>\n"
            + "<Placemark><name>Hike</name><gx:Track><altitudeMode>absolute</altitudeMode><when>2020-01-02T03:04:05Z</when><when>2020-01-02T03:04:06Z</when>"
            + "<gx:coord>5.0 52.0 10</gx:coord><gx:coord>5.1 52.1 11</gx:coord></gx:Track></Placemark>\n"
            + "<Folder><name>Sub</name><Placemark><name>Lake</name><MultiGeometry><LineString><coordinates>5,52 5.1,52.1</coordinates></LineString>"
            + "<Polygon><outerBoundaryIs><LinearRing><coordinates>5,52 5.1,52 5.1,52.1 5,52</coordinates></LinearRing></outerBoundaryIs></Polygon>"
            + "</MultiGeometry></Placemark></Folder>\n"
            + "<NetworkLink><name>More</name><Link><href>routes/more.kml</href></Link></NetworkLink>\n"
            + "</Folder>\n"
            + "<NetworkLink><name>Web</name><Link><href>http://example.com/x.kml</href></Link></NetworkLink>\n"
            + "</Document></kml>\n";

    @Test
    public void readsFoldersPlacemarksAndLinksOfAKMZ() throws Exception {
        // The image file is created in the folder before parsing so the local img in View's
        // description can resolve to it.
        File extracted = temp.newFolder("kmz");
        new File(extracted, "images").mkdir();
        new File(extracted, "images/a.jpg").createNewFile();
        ParserRecorder r = new ParserRecorder().run(new KMLParser(), new File(extracted, "doc.kml"), KML, extracted);

        // Events follow the document. Top gives a waypoint batch before any folder, and each
        // Folder wraps its contents in push and pop. The MultiGeometry placemark becomes one
        // route, and only the relative link is reported, inside Walks and with its name.
        assertEquals("[waypoints 1, push Walks, route Hike, waypoints 1, push Sub, route Lake, pop, link routes/more.kml More, pop]", r.events.toString());
        Waypoint view = r.waypoints.get(1);
        assertEquals(12, view.getAltitude(), 0);
        // Top has no altitudeMode, so its height of 3 is expected to become NaN, while View's
        // absolute mode keeps 12.
        assertTrue(Double.isNaN(r.waypoints.get(0).getAltitude()));
        assertEquals(1, view.getImageItems().size());
        assertTrue(view.getImageItems().get(0).getPath().endsWith("images" + File.separator + "a.jpg"));
        // The local image leaves the description for the image items and the br goes too, so Nice
        // runs straight into the remote img.
        assertFalse(view.getDescription().contains("a.jpg"));
        assertTrue(view.getDescription().startsWith("Nice<img src=\"http://x/y.jpg\""));

        // Each when pairs with the gx:coord at the same index, so point two gets height 11 and the
        // second time.
        RouteItem second = r.routes.get(0).getTracks().getTracks().get(0).getTrackPoints().get(1);
        assertEquals(11, second.getAltitude(), 0);
        assertEquals(Instant.parse("2020-01-02T03:04:06Z").toEpochMilli(), second.getTimeStamp().getTime());
        Route lake = r.routes.get(1);
        // The LineString and the Polygon's outer ring each give a track, and the ring keeps all
        // four coordinates, its closing repeat included.
        assertEquals(2, lake.getTracks().getTracks().size());
        assertEquals(4, lake.getTracks().getTracks().get(1).getTrackPoints().size());
    }

    @Test
    public void linksOutsideAnArchiveAreNotFollowed() throws Exception {
        // The document lies under a while the folder given is other, so no link is expected among
        // the events.
        ParserRecorder r = new ParserRecorder().run(new KMLParser(), new File(temp.getRoot(), "a/doc.kml"), KML, temp.newFolder("other"));
        assertFalse(r.events.toString().contains("link"));
    }

    @Test
    public void builtPlacemarkReadsBack() throws Exception {
        KMLPlacemark placemark = new KMLPlacemark();
        // The ampersand tests escaping on write and unescaping on read.
        placemark.name = "R & D";
        placemark.routeTracks.addTrackPoint(new RouteItem(52, 5));
        RouteItem item = new RouteItem(52.5, 5.5);
        item.setAltitude(7);
        item.setTimeStamp(new Date(0));
        placemark.routeTracks.addTrackPoint(item);
        placemark.points.add(new KMLPoint(new WGSPoint3D(51, 4, Double.NaN), KMLAltitudeMode.CLAMP_TO_GROUND));
        StringBuilder kml = new StringBuilder();
        // The builder passes each written piece to the listener, and header, placemark and footer
        // in this order make one document.
        KMLBuilder<RuntimeException> builder = new KMLBuilder<>();
        builder.setListener(kml::append);
        builder.appendHeader();
        builder.append(placemark);
        builder.appendFooter();

        Route route = new ParserRecorder().run(new KMLParser(), new File(temp.getRoot(), "r.kml"), kml.toString(), null).routes.get(0);
        assertEquals("R & D", route.getTitle());
        assertEquals(7, route.getTracks().getTracks().get(0).getTrackPoints().get(1).getAltitude(), 0);
        assertEquals(51, route.getWaypoints().get(0).getPositionWGS().x, 0);
    }
}
