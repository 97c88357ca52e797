package nl.teltevex.topogps.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.table.TitleSpinnerRow;

@RunWith(RobolectricTestRunner.class)
public class MiscActivityTest {

    @Test
    public void eachChoiceIsStoredAndTheCacheMoves() {
        MiscActivity activity = Robolectric.buildActivity(MiscActivity.class).setup().get();
        ListAdapter rows = activity.getListView().getAdapter();
        int[] choices = {1, 3, 2, 2, 1, 1};
        for (int i = 0; i < choices.length; i++) ((TitleSpinnerRow) rows.getItem(i)).onItemSelected(null, null, choices[i], 0);

        Preferences preferences = TopoGPSApp.getInstance(activity).getPreferences();
        assertEquals(FormatSystemOfMeasurement.IMPERIAL, preferences.getSystemOfMeasurement());
        assertEquals(ProjectionID.UTM_WORLD, preferences.getDefaultCoordinateInputProjectionID());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preferences.getDisplayOrientation());
        assertTrue(preferences.shouldAutoLockDisplay());
        assertEquals(1, preferences.getCacheStorageType());
        assertTrue(TopoGPSApp.getInstance(activity).getCacheDirectoriesManager().getCacheDirectories().getBaseCacheDirectory()
                .startsWith(activity.getExternalFilesDir(null).getPath()));
    }
}
