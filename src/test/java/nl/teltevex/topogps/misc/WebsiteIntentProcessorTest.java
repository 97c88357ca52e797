/*
 * Tests how website view intents are handled. A route link fetches its route from a local server
 * and opens a route details screen. A map link with valid coordinates centres the map. Links with
 * out-of-range coordinates, unknown paths or another host are refused. Only the first test starts
 * a server, so tearDown checks for one before stopping it and always resets the app's server URL.
 */
package nl.teltevex.topogps.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalServer;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.route.routeimport.toporoutedetails.TopoRouteDetailsActivityParameters;

@RunWith(RobolectricTestRunner.class)
public class WebsiteIntentProcessorTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private LocalServer server;

    @After
    public void tearDown() {
        // server stays null in the test that never starts one.
        if (server != null) server.stop();
        AppServer.setBaseURL(null);
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void aRouteLinkShowsTheRouteOfTheRouteServer() throws Exception {
        File data = temp.newFolder();
        new File(data, "routes").mkdirs();
        // The uid 7 and the title are what the link for route 7 is expected to yield.
        Files.writeString(new File(data, "routes/7.json").toPath(), "{\"uid\": 7, \"title\": \"Dune walk\"}");
        server = LocalServer.start(data);
        AppServer.setBaseURL(server.getBaseURL());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent link = view(server.getBaseURL() + "/route/7");

        assertTrue(WebsiteIntentProcessor.canHandleIntent(link));
        assertTrue(new WebsiteIntentProcessor(TopoGPSApp.getInstance(activity).getMapViewManager()).processIntent(link, activity));
        Intent started = null;
        // The route arrives asynchronously, so the loop polls up to 500 times, about five seconds.
        // Between sleeps it idles the main looper, until an activity start is recorded.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        // The title read from the started intent shows the route came from the server's file.
        assertEquals("Dune walk", TopoRouteDetailsActivityParameters.createFromIntent(started).getRoutes().get(0).title);
    }

    @Test
    public void aMapLinkCentresTheMapAndOtherLinksAreLeftAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapViewManager map = TopoGPSApp.getInstance(activity).getMapViewManager();
        WebsiteIntentProcessor processor = new WebsiteIntentProcessor(map);

        assertTrue(processor.processIntent(view("https://www.maps-app.example/map?lat=50.9&lon=4.1"), activity));
        // The map's WGS centre holds latitude in x, so 50.9 shows the link's latitude was applied.
        assertEquals(50.9, map.getBaseLayerManager().getMapView().getWGSCenter().x, 1e-6);
        // Latitude 95 is out of range, and the link is refused.
        assertFalse(processor.processIntent(view("https://www.maps-app.example/map?lat=95&lon=4.1"), activity));
        assertFalse(processor.processIntent(view("https://www.maps-app.example/about"), activity));
        assertFalse(WebsiteIntentProcessor.canHandleIntent(view("https://other.example/route/7")));
        // None of the links, handled or refused, started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
