package nl.teltevex.topogps.route.routeimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import be.rdzl.topo.gps.R;

import localserver.LocalServer;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.misc.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class URLImportActivityTest {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = RouteImportTesting.startServerWithSampleRoutes();
    }

    @After
    public void stopServer() {
        server.stop();
        AppServer.setBaseURL(null);
    }

    @Test
    public void importsAGPXFromTheServerIntoTheCurrentFolder() throws Exception {
        int folderLID = RouteImportTesting.makeNewCurrentRouteFolder();
        URLImportActivity activity = Robolectric.buildActivity(URLImportActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.table_list);
        EditText urlField = list.getAdapter().getView(0, null, list).findViewById(R.id.row_edit);

        urlField.setText("no url");
        activity.findViewById(R.id.cancel_ok_action_bar_button_ok).performClick();
        assertEquals(activity.getString(R.string.general_InvalidURL), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        urlField.setText(server.getBaseURL() + "/routes/1.gpx");
        activity.findViewById(R.id.cancel_ok_action_bar_button_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("Forest loop"), RouteImportTesting.runImportAndListRoutesInFolder(folderLID));
    }
}
