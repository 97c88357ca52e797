/*
 * Checks the share flow for a saved route. SharePopup shows a dialog, and confirming it writes the
 * route as GPX into the share directory. It then starts a chooser for a send intent whose stream
 * is the FileProvider URI of that file. The test polls the main looper while waiting for the
 * chooser, then parses the shared file to confirm its content.
 */
package nl.teltevex.topogps.dataimpexp.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.teltevex.topogps.dataimpexp.dataformats.ParserRecorder;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXParser;
import nl.teltevex.topogps.dataimpexp.importing.RouteImportHandler;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;

@RunWith(RobolectricTestRunner.class)
public class SharePopupTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aSharedRouteReachesTheShareSheetAsGPXThroughTheFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Route route = new Route();
        route.setTitle("Walk");
        route.getTracks().startTrack();
        route.getTracks().addTrackPoint(new RouteItem(50.85, 4.35));
        route.getTracks().addTrackPoint(new RouteItem(50.86, 4.36));
        // Saving with folder LID 0 gives the route the LID that the MapItem below refers to.
        new RouteImportHandler(activity, 0).save(route, null);
        FList<MapItem> items = new FList<>();
        items.add(new MapItem(route.getLID(), MapElementType.ROUTE));
        Boolean[] result = {null};
        ProgressBar bar = new ProgressBar(activity);
        SharePopup popup = new SharePopup(activity);
        popup.setProgressBar(bar);

        // The callback stores its result in the array so the lambda can write to it.
        popup.showItems(items, MapID.BE_TOPO, 1, r -> result[0] = r);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent chooser = null;
        // Polls up to 30 seconds, 1500 times 20 ms, idling the main looper each time so posted
        // work runs, until a chooser activity is started.
        for (int i = 0; i < 1500 && chooser == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(Boolean.TRUE, result[0]);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/gpx+xml", send.getType());
        // The shared file sits one directory below the share directory and is named after the
        // route title.
        File shared = ShareFileManager.getShareDirectory(activity).listFiles()[0].listFiles()[0];
        assertEquals("Walk.gpx", shared.getName());
        // The stream must be the content URI that FileProvider gives under the package's
        // fileprovider authority, not a file URI.
        assertEquals(send.getParcelableExtra(Intent.EXTRA_STREAM), FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", shared));
        String text = new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8);
        Route back = new ParserRecorder().run(new GPXParser(), new File(temp.getRoot(), "back.gpx"), text, null).routes.get(0);
        assertEquals("Walk", back.getTitle());
        assertEquals(2, back.getTracks().getTracks().get(0).getTrackPoints().size());
        popup.destroy();
    }
}
