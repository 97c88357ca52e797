/*
 * Checks how geo URIs in view intents are handled: coordinates centre the map, a coordinate query
 * with a label sets one marked waypoint, a text query opens the position search with that query
 * stored, and bad or non-geo URIs are refused. Each call passes the same activity that the
 * processor was built with.
 */
package nl.teltevex.topogps.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.positionsearch.PositionSearchActivity;
import nl.teltevex.topogps.waypoint.Waypoint;

@RunWith(RobolectricTestRunner.class)
public class GeoUriIntentProcessorTest {

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void theUriFormsGiveThePointOrTheSearch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapViewManager map = TopoGPSApp.getInstance(activity).getMapViewManager();
        GeoUriIntentProcessor processor = new GeoUriIntentProcessor(map, activity);

        // Altitude, uncertainty and zoom parameters are accepted; the centre's y holds the
        // longitude, 4.1.
        assertTrue(processor.processIntent(view("geo:50.9,4.1,20;u=35?z=12"), activity));
        assertEquals(4.1, map.getBaseLayerManager().getMapView().getWGSCenter().y, 1e-6);
        assertTrue(processor.processIntent(view("geo:0,0?q=51.05,3.72(Gent)"), activity));
        // The second point replaces the first mark.
        assertEquals("[Gent]", map.getWaypointManager().getWaypoints().map(Waypoint::getTitle).toString());

        // A query that is not coordinates opens the position search, and the stored query is the
        // decoded text with spaces and a comma.
        assertTrue(processor.processIntent(view("geo:0,0?q=Grand+Place%2C+Brussels"), activity));
        assertEquals(PositionSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Grand Place, Brussels", TopoGPSApp.getInstance(activity).getPreferences().getPositionSearchQuery());

        // Latitude 91 is out of range, so the intent is refused.
        assertFalse(processor.processIntent(view("geo:91,4"), activity));
        // An https URI is not a geo URI, so the processor does not claim it.
        assertFalse(GeoUriIntentProcessor.canHandleIntent(view("https://example.org/geo")));
    }
}
