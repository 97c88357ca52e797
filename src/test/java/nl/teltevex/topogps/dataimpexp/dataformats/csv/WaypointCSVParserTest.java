/*
 * Checks the CSV waypoint parser through ParserRecorder. It covers quoted cells, a decimal comma,
 * a byte order mark and mixed line endings. It also checks that degree-minute,
 * degree-minute-second and OSNG exports read back, and that malformed files raise the CSV or
 * waypoint parse exceptions.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.time.Instant;

import nl.teltevex.topogps.dataimpexp.dataformats.ParserRecorder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.IndexedWaypoint;
import nl.teltevex.topogps.waypoint.Waypoint;

public class WaypointCSVParserTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private FList<Waypoint> parse(String csv) throws Exception {
        // No base folder is given, since these files carry no images.
        return new ParserRecorder().run(new WaypointCSVParser(), new File(temp.getRoot(), "w.csv"), csv, null).waypoints;
    }

    @Test
    public void readsDecimalRowsWithQuotedCells() throws Exception {
        // The header starts with a byte order mark, rows end in CRLF, and the quoted description
        // holds a comma, doubled quotes and a newline. "5,25" is a decimal comma. The blank line
        // and the row without coordinates yield no waypoint, so only Home remains.
        FList<Waypoint> waypoints = parse("\uFEFFid,Title,Description,Latitude,Longitude,Altitude,Creation date\r\n"
                + "1,Home,\"Big, \"\"old\"\"\nhouse\",52.5,\"5,25\",3.5,2020-01-02T03:04:05Z\r\n\r\n"
                + "2,Nowhere,,,,,\n");
        assertEquals(1, waypoints.size());
        Waypoint home = waypoints.get(0);
        assertEquals("Big, \"old\"\nhouse", home.getDescription());
        assertEquals(52.5, home.getPositionWGS().x, 0);
        assertEquals(5.25, home.getPositionWGS().y, 0);
        assertEquals(3.5, home.getAltitude(), 0);
        assertEquals(Instant.parse("2020-01-02T03:04:05Z").toEpochMilli(), home.getCreationDate().getTime());
    }

    @Test
    public void exportedDegreeMinuteAndOSNGFilesReadBack() throws Exception {
        Waypoint south = new Waypoint(new DBPoint(-33.512345, -70.254321));
        Waypoint nevis = new Waypoint(new DBPoint(56.796891, -5.003675));
        ProjectionID[] ids = {ProjectionID.WGS84_DEGREE_MINUTES, ProjectionID.WGS84_DEGREE_MINUTES_SECONDS, ProjectionID.OSNG};
        for (ProjectionID id : ids) {
            // The OSNG grid needs a point inside its area; the degree formats use a point with
            // negative latitude and longitude, which also tests the signs.
            Waypoint waypoint = id == ProjectionID.OSNG ? nevis : south;
            FList<IndexedWaypoint> list = new FList<>();
            list.add(new IndexedWaypoint(1, waypoint));
            StringBuilder csv = new StringBuilder();
            CSVExporter<RuntimeException> exporter = new CSVExporter<>();
            exporter.parameters.preferredProjectionID = id;
            // The exporter's output is gathered into a StringBuilder and then parsed again.
            exporter.setListener(csv::append);
            exporter.export(list);

            DBPoint back = parse(csv.toString()).get(0).getPositionWGS();
            // A tolerance of 1e-4° absorbs rounding in the exported minutes, seconds or grid
            // values; the CSV text is the failure message.
            assertEquals(csv.toString(), waypoint.getPositionWGS().x, back.x, 1e-4);
            assertEquals(csv.toString(), waypoint.getPositionWGS().y, back.y, 1e-4);
        }
    }

    @Test
    public void badFilesThrow() throws Exception {
        try {
            parse("Title,Latitude,Longitude\nA,52,5\nB,52\n");
            fail();
        } catch (CSVParserException e) {
            assertEquals(3, e.getLineNumber());
        }
        try {
            // Easting and Northing columns alone are rejected with the waypoint-specific
            // exception, not the general CSV one.
            parse("Title,Easting,Northing\nA,1,2\n");
            fail();
        } catch (WaypointCSVParserException expected) {
        }
    }
}
