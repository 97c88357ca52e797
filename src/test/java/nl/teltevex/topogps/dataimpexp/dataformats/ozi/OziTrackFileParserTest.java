/*
 * Checks that OziTrackFileParser reads a PLT track. It takes the title from the header line and
 * starts a new segment at each point whose third field is 1. Heights in feet become metres, and
 * the missing-value markers for height and time are handled.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.ozi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.time.Instant;

import nl.teltevex.topogps.dataimpexp.dataformats.ParserRecorder;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;

public class OziTrackFileParserTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void readsSegmentsHeightsAndTimes() throws Exception {
        // The flags 1, 0, 1 give two segments. 100 feet times 0.3048 gives the asserted 30.48
        // metres. The second point's -777 height and 0 day number are expected to give NaN and no
        // timestamp.
        String plt = "OziExplorer Track Point File Version 2.1\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n"
                + "0,2,255,Ridge walk,0,0,2,8421376\r\n3\r\n"
                + " 52.000000,   5.000000,1, 100.0,43832.1284375,02-Jan-20, 3:04:57\r\n"
                + " 52.001000,   5.001000,0,-777,0,,\r\n"
                + " 52.010000,   5.010000,1, 0,43832.5,02-Jan-20, 12:00:00\r\n";
        ParserRecorder r = new ParserRecorder().run(new OziTrackFileParser(), new File(temp.getRoot(), "t.plt"), plt, null);
        Route route = r.routes.get(0);
        assertEquals("Ridge walk", route.getTitle());
        assertEquals(2, route.getTracks().getTracks().size());
        RouteItem first = route.getTracks().getTracks().get(0).getTrackPoints().get(0);
        assertEquals(30.48, first.getAltitude(), 1e-9);
        assertEquals(Instant.parse("2020-01-02T03:04:57Z").toEpochMilli(), first.getTimeStamp().getTime());
        RouteItem second = route.getTracks().getTracks().get(0).getTrackPoints().get(1);
        assertTrue(Double.isNaN(second.getAltitude()));
        assertEquals(null, second.getTimeStamp());
    }
}
