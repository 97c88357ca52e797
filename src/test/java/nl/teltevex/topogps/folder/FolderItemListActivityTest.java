/*
 * Checks the folder actions of the route list: creating a folder, removing a folder that still
 * holds routes, and moving items into another folder. The database is seeded and the list is
 * opened and read with helpers shared from RouteListActivityTest. Screens that the list starts for
 * a result do not run by themselves, so answer builds each one from the intent the list sent, lets
 * the test act on it, and hands its result code and data back to the list.
 */
package nl.teltevex.topogps.folder;

import static nl.teltevex.topogps.route.list.RouteListActivityTest.app;
import static nl.teltevex.topogps.route.list.RouteListActivityTest.folder;
import static nl.teltevex.topogps.route.list.RouteListActivityTest.open;
import static nl.teltevex.topogps.route.list.RouteListActivityTest.route;
import static nl.teltevex.topogps.route.list.RouteListActivityTest.tap;
import static nl.teltevex.topogps.route.list.RouteListActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.function.Consumer;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.list.RouteListActivity;
import nl.teltevex.topogps.route.list.RouteListActivityParameters;

@RunWith(RobolectricTestRunner.class)
public class FolderItemListActivityTest {

    /** Runs the screen the list started for a result and hands its answer back to the list. */
    private static <A extends Activity> void answer(Activity list, Class<A> screenClass, Consumer<A> use) {
        // Takes the start the list queued and checks that it is the expected screen, so a wrong
        // screen fails here rather than inside the test's callback.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(screenClass.getName(), started.intent.getComponent().getClassName());
        // Built from the intent the list sent, so the screen receives the list's extras.
        A screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        use.accept(screen);
        // The result is delivered for that same intent, and the looper is run so that whatever the
        // list posts in response, such as reloading its rows, has finished before the assertions.
        shadowOf(list).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressOk() {
        // The confirmation dialog is shown through the main looper, so the looper is run before
        // the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newFolderIsCreatedInTheFolderShown() {
        route("Top", 0);
        RouteListActivity list = open(new RouteListActivityParameters());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.folder_item_list_action_new_folder));
        answer(list, NewFolderActivity.class, screen -> {
            ListView rows = screen.findViewById(R.id.table_list);
            ((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.row_edit)).setText(" Trips ");
            screen.didPressOk();
        });
        // The new folder is listed before the route "Top"; folders come before routes in this
        // list.
        assertEquals(List.of("Trips", "Top"), titles(list));
    }

    @Test
    public void removingANonEmptyFolderAsksTwice() {
        int trips = folder("Trips");
        Route inside = route("Inside", trips);
        RouteListActivity list = open(new RouteListActivityParameters());
        ((ListView) list.findViewById(R.id.table_list)).setItemChecked(0, true);
        list.onActionItemClicked(null, new RoboMenuItem(R.id.folder_item_list_action_remove));
        // The first OK does not remove the folder yet, because it still holds a route and a second
        // question follows.
        pressOk();
        assertEquals(List.of("Trips"), titles(list));
        pressOk();
        // After the second OK the list is empty and shows only its no-results row.
        assertEquals(List.of(list.getString(R.string.folderItemError_noResults)), titles(list));
        RouteCache cache = new RouteCache(app());
        // The route inside the folder is deleted with it rather than moved to the root.
        assertNull(cache.loadItemWithLID(inside.getLID()));
        cache.close();
    }

    @Test
    public void movingThroughThePickerChangesTheFolder() {
        int trips = folder("Trips");
        int walks = folder("Walks");
        Route top = route("Top", 0);
        RouteListActivity list = open(new RouteListActivityParameters());
        assertEquals(List.of("Trips", "Walks", "Top"), titles(list));
        ListView rows = list.findViewById(R.id.table_list);
        rows.setItemChecked(0, true);
        // Rows 0 and 2 are the folder "Trips" and the route "Top"; "Walks" stays unselected.
        rows.setItemChecked(2, true);
        list.onActionItemClicked(null, new RoboMenuItem(R.id.folder_item_list_action_move_to_folder));
        answer(list, RouteFolderSelectActivity.class, picker -> {
            // "Trips" is being moved, so only the root folder and "Walks" are offered.
            assertEquals(List.of("Routes", "\u2003Walks"), titles(picker));
            // Row 1 of the picker is "Walks".
            tap(picker, 1);
        });
        // Both selected items now sit inside "Walks", so only that folder is left at the root.
        assertEquals(List.of("Walks"), titles(list));
        RouteCache cache = new RouteCache(app());
        assertEquals(walks, cache.loadItemWithLID(top.getLID()).getFolderLID());
        // trips is the folder's own id, so this checks that the folder itself was moved and not
        // only the route.
        assertEquals(walks, cache.loadItemWithLID(trips).getFolderLID());
        cache.close();
    }
}
