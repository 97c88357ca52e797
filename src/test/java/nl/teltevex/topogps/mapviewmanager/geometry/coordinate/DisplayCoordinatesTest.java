/*
 * Checks that DisplayCoordinates recognises the projection of a coordinate string and parses it to
 * WGS. The inputs cover every notation the app writes: decimal, degree-minutes,
 * degree-minutes-seconds, UTM, MGRS, RD and OSNG. A bare number pair has no notation of its own,
 * so it is read only through a preferred list of projections. That list comes from reference
 * points via preferredRDProjectionIDs.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DMSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.MGRSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTMPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.UTM_WGS_Convertor;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.tools.functional.FList;

public class DisplayCoordinatesTest {

    /**
     * A single shared instance, used only for reading and parsing in these tests.
     */
    private final DisplayCoordinates coordinates = DisplayCoordinates.getInstance();
    /**
     * The reference point as latitude, longitude. Every parsed text must land within 1e-4 degrees
     * of it.
     */
    private final DBPoint dom = new DBPoint(52.15517, 5.38721);

    /**
     * The input text is passed as the assertion message, so a failure names the string that was
     * misread.
     */
    private void assertReads(ProjectionID expected, String text, FList<ProjectionID> preferred) {
        assertEquals(text, expected, coordinates.projectionID(text));
        DBPoint wgs = coordinates.wgs(text, preferred);
        assertEquals(text, dom.x, wgs.x, 1e-4);
        assertEquals(text, dom.y, wgs.y, 1e-4);
    }

    @Test
    public void everyNotationTheAppWritesReadsBackAsItsOwnType() {
        UTMPoint utm = UTM_WGS_Convertor.getInstance().utm(dom);
        FList<ProjectionID> none = new FList<>();
        assertReads(ProjectionID.WGS84, DisplayCoordinates.formatDecimal(dom), none);
        // Comma decimal separators must still be read as a plain WGS pair.
        assertReads(ProjectionID.WGS84, "52,15517 5,38721", none);
        assertReads(ProjectionID.WGS84_DEGREE_MINUTES, new DMPoint(dom).toString(), none);
        assertReads(ProjectionID.WGS84_DEGREE_MINUTES_SECONDS, new DMSPoint(dom).toString(), none);
        assertReads(ProjectionID.UTM_WORLD, utm.toString(), none);
        assertReads(ProjectionID.MGRS_WORLD, MGRSPoint.mgrs(utm).toString(), none);
        // The RD pair 155000, 463000 is expected to parse back to the reference point within 1e-4
        // degrees.
        assertReads(ProjectionID.RD, ProjectionSelector.getProjection(ProjectionID.RD).formatWithShortDescriptionRD(new DBPoint(155000, 463000), 0), none);
        // The OSNG output is checked as an exact string and must read back as OSNG.
        String trafalgarSquare = coordinates.format(ProjectionID.OSNG, new DBPoint(51.50775, -0.12797));
        assertEquals("OSNG TQ 30015 80418", trafalgarSquare);
        assertEquals(ProjectionID.OSNG, coordinates.projectionID(trafalgarSquare));
        // The hemisphere letters set the sign, so 33.9S gives exactly −33.9 and 18.4E gives
        // exactly 18.4.
        DBPoint south = coordinates.wgs("33.9S, 18.4E", none);
        assertEquals(-33.9, south.x, 0);
        assertEquals(18.4, south.y, 0);
    }

    @Test
    public void aBarePairIsReadOnlyInAPreferredGridThatHoldsIt() {
        FList<Object> references = new FList<>();
        references.add(dom);
        // With the reference point as the only reference, RD comes first in the preferred list.
        FList<ProjectionID> preferred = coordinates.preferredRDProjectionIDs(references);
        assertEquals(ProjectionID.RD, preferred.getFirst());
        // A bare pair names no projection, but it still parses once RD is preferred.
        assertEquals(null, coordinates.projectionID("155000 463000"));
        assertReads(null, "155000 463000", preferred);
        // With no preferred projection the same pair gives null, and text that is not numbers
        // gives null even with RD preferred.
        assertNull(coordinates.wgs("155000 463000", new FList<>()));
        assertNull(coordinates.wgs("Kerkstraat 12", preferred));
    }
}
