/*
 * Checks that URLImportActivity rejects text that isn't a URL with a toast and stays open. It also
 * checks that a URL on the test server starts the import, finishes the screen and hands over to
 * MainActivity. The imported route must then land in the current folder. The TestAppServer rule
 * serves the sample routes prepared by RouteImportTesting.
 */
package nl.teltevex.topogps.route.routeimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.misc.TestAppServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class URLImportActivityTest {

    /**
     * The rule serves the data folder built by sampleRoutesFolder, so 1.gpx is reachable under
     * /routes.
     */
    @Rule
    public final TestAppServer server = new TestAppServer(RouteImportTesting::sampleRoutesFolder);

    @Test
    public void importsAGPXFromTheServerIntoTheCurrentFolder() throws Exception {
        // The folder must be current before the import starts, since the import writes into the
        // current folder.
        int folderLID = RouteImportTesting.makeNewCurrentRouteFolder();
        URLImportActivity activity = Robolectric.buildActivity(URLImportActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.table_list);
        // The URL field is the edit field of the list's first row.
        EditText urlField = list.getAdapter().getView(0, null, list).findViewById(R.id.row_edit);

        urlField.setText("no url");
        activity.findViewById(R.id.cancel_ok_action_bar_button_ok).performClick();
        assertEquals(activity.getString(R.string.general_InvalidURL), ShadowToast.getTextOfLatestToast());
        // An invalid URL leaves the screen open, so the same field can be edited and submitted
        // again.
        assertFalse(activity.isFinishing());

        urlField.setText(server.get().getBaseURL() + "/routes/1.gpx");
        activity.findViewById(R.id.cancel_ok_action_bar_button_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The one route read from 1.gpx ends up in the new folder with the title "Forest loop".
        assertEquals(List.of("Forest loop"), RouteImportTesting.runImportAndListRoutesInFolder(folderLID));
    }
}
