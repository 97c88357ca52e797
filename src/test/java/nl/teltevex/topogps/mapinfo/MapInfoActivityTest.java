/*
 * Robolectric test of MapInfoActivity started through its static start method with the app's map
 * view manager. For the default BE_TOPO map it checks the title, the legend's item count and its
 * first header and item. It then checks that the legend's scroll position is stored when the
 * activity is destroyed and restored when it is opened again. A map without a legend gets no
 * adapter at all.
 */
package nl.teltevex.topogps.mapinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

@RunWith(RobolectricTestRunner.class)
public class MapInfoActivityTest {

    /**
     * Idles the main looper first so the legend's pending layout has run before it is looked up.
     */
    private static RecyclerView legend(ActivityController<MapInfoActivity> controller) {
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().findViewById(R.id.legend_recyclerView);
    }

    private static int firstVisible(RecyclerView legend) {
        return ((LinearLayoutManager) legend.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void showsTheDefaultMapsLegendAndRestoresItsScrollPosition() {
        TopoGPSApp app = (TopoGPSApp) RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MapInfoActivity.start(host, app.getMapViewManager());
        // The intent start() sent is captured so the activity can be built from it, here and twice
        // more below.
        Intent intent = shadowOf(host).getNextStartedActivity();

        ActivityController<MapInfoActivity> controller = Robolectric.buildActivity(MapInfoActivity.class, intent).setup();
        MapInfoActivity activity = controller.get();
        assertEquals(MapID.BE_TOPO.getName(activity.getResources()), ((TextView) activity.findViewById(R.id.map_info_title)).getText().toString());
        RecyclerView legend = legend(controller);
        // The BE_TOPO legend has 18 rows, section headers and items together; row 0 is the roads
        // header and row 1 the motorway item.
        assertEquals(18, legend.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.legend_section_roads),
                ((TextView) legend.getChildAt(0).findViewById(R.id.legend_header_title)).getText().toString());
        assertEquals(activity.getString(R.string.legend_motorway),
                ((TextView) legend.getChildAt(1).findViewById(R.id.legend_item_title)).getText().toString());

        // Scrolls to the last row so the first visible row moves off 0.
        legend.scrollToPosition(17);
        shadowOf(Looper.getMainLooper()).idle();
        int scrolled = firstVisible(legend);
        assertTrue(scrolled > 0);
        controller.pause().stop().destroy();
        // Destroying the activity stores the scroll state together with the map it belongs to.
        assertEquals(MapID.BE_TOPO, app.getPreferences().getLegendScrollState().getMapID());

        // Reopened on the same map, the legend starts where it was left.
        assertEquals(scrolled, firstVisible(legend(Robolectric.buildActivity(MapInfoActivity.class, intent).setup())));

        // A map without a legend shows an empty one.
        intent.putExtra("mapID", MapID.OSM.getRawValue());
        // With no legend the recycler view has no adapter.
        assertNull(legend(Robolectric.buildActivity(MapInfoActivity.class, intent).setup()).getAdapter());
    }
}
