/*
 * Checks the rows PositionActivity shows for the current fix, and its address row, which is filled
 * by reverse geocoding. LocationTestSupport starts the location service and feeds it fixes. value
 * reads one row by asking the adapter for a fresh view at the row type's ordinal, so the rows are
 * in the order of CurrentPositionRowType.
 */
package nl.teltevex.topogps.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.location.service.LocationTestSupport;
import nl.teltevex.topogps.misc.formatter.MetricFormatter;

@RunWith(RobolectricTestRunner.class)
public class PositionActivityTest {

    /** The device geocoder: knows an address only south of 52.005° N. */
    @Implements(Geocoder.class)
    public static class SouthernGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            if (latitude > 52.005) return new ArrayList<>();
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Dorpsstraat 1");
            return List.of(address);
        }
    }

    private static String value(PositionActivity activity, CurrentPositionRowType type) {
        ListView list = activity.getListView();
        // Passing no view to reuse builds the row anew, so it shows the adapter's current data.
        return ((TextView) list.getAdapter().getView(type.ordinal(), null, list).findViewById(R.id.row_value)).getText().toString();
    }

    @Test
    public void showsTheCurrentFix() {
        LocationTestSupport.startService(true);
        LocationTestSupport.simulateFix(52, 5, 100);
        PositionActivity activity = Robolectric.buildActivity(PositionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // There is one row per row type.
        assertEquals(CurrentPositionRowType.values().length, activity.getListView().getAdapter().getCount());
        assertTrue(value(activity, CurrentPositionRowType.COORDINATES).contains("52"));
        // Formatted with the same MetricFormatter, so the check does not depend on how altitudes
        // are written.
        assertEquals(new MetricFormatter().formatAltitude(56.6).getDescription(), value(activity, CurrentPositionRowType.ALTITUDE));
        assertEquals("", value(activity, CurrentPositionRowType.SPEED));
    }

    @Test
    @Config(shadows = SouthernGeocoder.class)
    public void theAddressRowEmptiesAtAPlaceWithNoKnownAddress() throws Exception {
        LocationTestSupport.startService(true);
        LocationTestSupport.simulateFix(52, 5, 100);
        PositionActivity activity = Robolectric.buildActivity(PositionActivity.class).setup().get();
        // The address arrives asynchronously, so this polls up to 500 times at 10 ms intervals,
        // about 5 s in all, running the main looper each time so that the posted result reaches
        // the row.
        for (int i = 0; i < 500 && value(activity, CurrentPositionRowType.ADDRESS).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Dorpsstraat 1", value(activity, CurrentPositionRowType.ADDRESS));

        // 52.009 lies north of 52.005, so the geocoder finds no address.
        LocationTestSupport.simulateFix(52.009, 5, 100);
        // Checked straight after the fix without waiting, so the new fix empties the row at once.
        assertEquals("", value(activity, CurrentPositionRowType.ADDRESS));
    }
}
