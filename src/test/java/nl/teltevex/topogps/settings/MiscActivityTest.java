/*
 * Checks that each settings row of the misc screen stores its choice in the preferences and that
 * picking the external cache storage moves the base cache directory there. The rows are driven by
 * calling their spinner listener with a position, without opening any spinner.
 */
package nl.teltevex.topogps.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.table.TitleSpinnerRow;

@RunWith(RobolectricTestRunner.class)
public class MiscActivityTest {

    @Test
    public void eachChoiceIsStoredAndTheCacheMoves() {
        Preferences preferences = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
        // Set before the activity opens, so the screen must keep a notation that is not one of its
        // usual choices.
        preferences.setDefaultCoordinateInputProjectionID(ProjectionID.RD);
        MiscActivity activity = Robolectric.buildActivity(MiscActivity.class).setup().get();
        // Idles the main looper so work posted while the screen opens has run before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        // a notation chosen in the search but not among the usual ones stays chosen
        assertEquals(ProjectionID.RD, preferences.getDefaultCoordinateInputProjectionID());
        ListAdapter rows = activity.getListView().getAdapter();
        // One spinner position for each of the first seven rows in list order; the assertions
        // below check the value each row stored.
        int[] choices = {1, 3, 2, 2, 1, 1, 1};
        // Calling onItemSelected directly is what a user pick would trigger; null parent and view
        // are enough for the rows.
        for (int i = 0; i < choices.length; i++) ((TitleSpinnerRow) rows.getItem(i)).onItemSelected(null, null, choices[i], 0);

        assertEquals(FormatSystemOfMeasurement.IMPERIAL, preferences.getSystemOfMeasurement());
        assertEquals(ProjectionID.UTM_WORLD, preferences.getDefaultCoordinateInputProjectionID());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preferences.getDisplayOrientation());
        assertTrue(preferences.shouldAutoLockDisplay());
        assertTrue(preferences.getSaveSearchResultsAsWaypoint());
        assertEquals(1, preferences.getCacheStorageType());
        // After the storage choice, the base cache directory must lie under the app's external
        // files directory.
        assertTrue(TopoGPSApp.getInstance(activity).getCacheDirectoriesManager().getCacheDirectories().getBaseCacheDirectory()
                .startsWith(activity.getExternalFilesDir(null).getPath()));
    }
}
