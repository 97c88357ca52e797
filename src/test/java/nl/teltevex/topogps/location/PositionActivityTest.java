package nl.teltevex.topogps.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.location.service.LocationTestSupport;
import nl.teltevex.topogps.misc.formatter.MetricFormatter;

@RunWith(RobolectricTestRunner.class)
public class PositionActivityTest {

    private static String value(PositionActivity activity, CurrentPositionRowType type) {
        ListView list = activity.getListView();
        return ((TextView) list.getAdapter().getView(type.ordinal(), null, list).findViewById(R.id.row_value)).getText().toString();
    }

    @Test
    public void showsTheCurrentFix() {
        LocationTestSupport.startService(true);
        LocationTestSupport.simulateFix(52, 5, 100);
        PositionActivity activity = Robolectric.buildActivity(PositionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CurrentPositionRowType.values().length, activity.getListView().getAdapter().getCount());
        assertTrue(value(activity, CurrentPositionRowType.COORDINATES).contains("52"));
        assertEquals(new MetricFormatter().formatAltitude(56.6).getDescription(), value(activity, CurrentPositionRowType.ALTITUDE));
        assertEquals("", value(activity, CurrentPositionRowType.SPEED));
    }
}
