/*
 * Drives CacheActivity against a local tile server. The map view is sized and zoomed first, so the
 * area and its tile lists are known. The test waits until the map has cached the shown tiles
 * itself, then lets the activity count, download and remove the tiles one level deeper. The second
 * test switches to a map sold per tile. There, only the free level and the tiles recorded as
 * bought are counted and fetched. The asserts compare the activity's rows with the server's
 * request log.
 */
package nl.teltevex.topogps.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.cache.database.TileCache;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.TestAppServer;
import nl.teltevex.topogps.purchase.MapAccess.TileAccessManager;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;

@RunWith(RobolectricTestRunner.class)
public class CacheActivityTest {

    @Rule
    public final TestAppServer server = new TestAppServer();

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times, each time running the main looper's pending tasks and then
        // sleeping 10 ms, so a condition gets about 10 seconds before the final assert fails the
        // test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The row view whose key or title is the text. */
    private static View row(CacheActivity activity, int textID) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView key = row.findViewById(R.id.row_key), title = row.findViewById(R.id.row_title);
            // Key rows and title rows use different label views; whichever one the inflated row
            // has is compared with the localized string, and the first match wins.
            TextView label = key != null ? key : title;
            if (label != null && label.getText().toString().equals(activity.getString(textID))) return row;
        }
        // A missing row fails the test rather than returning null, so callers can chain
        // findViewById directly.
        throw new AssertionError("no row " + activity.getString(textID));
    }

    private static String value(CacheActivity activity, int keyID) {
        return ((TextView) row(activity, keyID).findViewById(R.id.row_value)).getText().toString();
    }

    private static List<String> paths(MapView view, int level) {
        List<String> paths = new ArrayList<>();
        for (Tile t : view.getMap().tilesInXYRect(view.getXYBounds(), level)) {
            // Built in the same column-then-row layout as the test server's request paths, so the
            // lists can be compared directly with getRequestedPaths.
            paths.add("/tiles/BE_TOPO/" + level + "/" + t.getCol() + "/" + t.getRow() + ".png");
        }
        return paths;
    }

    @Test
    public void downloadsTheMissingTilesOfTheAreaAndRemovesThem() throws Exception {
        TopoGPSApp app = (TopoGPSApp) RuntimeEnvironment.getApplication();
        MapView view = app.getMapViewManager().getBaseLayerManager().getMapView();
        // A scale of 1/8 on a 400 × 300 view gives zoom level 3; the assert pins this so both tile
        // lists below refer to the intended levels.
        view.setScaleFromCenter(1 / 8.0);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        assertEquals(3, view.getZoomLevel());
        // The map itself loads (and caches) the shown level.
        List<String> shown = paths(view, 3), detailed = paths(view, 2);
        TileCache tileCache = new TileCache(app.getCacheDirectoriesManager().getCacheDirectories().getDatabaseDirectory());
        // The column and row bounds 0 to 1 << 20 (1,048,576) span every tile. Waiting until the
        // count equals the shown tiles means the activity starts from a fully cached area.
        waitFor(() -> tileCache.cachedTiles(MapID.BE_TOPO, 3, 0, 1 << 20, 0, 1 << 20, 0).size() == shown.size());

        CacheActivity activity = Robolectric.buildActivity(CacheActivity.class).setup().get();
        // The activity fills its rows asynchronously, so the values are polled instead of read
        // once.
        waitFor(() -> value(activity, R.string.cache_cached).equals("100 %"));
        assertEquals(String.valueOf(shown.size()), value(activity, R.string.cache_tiles));

        // Spinner position 1 adds level 2 to the selection. The tile count grows by the detailed
        // tiles, and the cached share drops below 100 %.
        activity.didSelectSpinnerItemPosition(1, 0);
        waitFor(() -> value(activity, R.string.cache_tiles).equals(String.valueOf(shown.size() + detailed.size())));
        assertFalse(value(activity, R.string.cache_cached).equals("100 %"));
        row(activity, R.string.cache_downloadTiles).findViewById(R.id.row_button).performClick();
        // The test also waits for the remove button to become enabled, taking that as the sign
        // that the download has finished and not only that the percentage was reached.
        waitFor(() -> value(activity, R.string.cache_cached).equals("100 %") && row(activity, R.string.cache_removeTiles).findViewById(R.id.row_button).isEnabled());
        assertTrue(server.get().getRequestedPaths().containsAll(detailed));
        // Exactly shown + detailed requests means each tile was fetched once; the download did not
        // request the already cached shown tiles again.
        assertEquals(shown.size() + detailed.size(), server.get().getRequestedPaths().size());

        row(activity, R.string.cache_removeTiles).findViewById(R.id.row_button).performClick();
        waitFor(() -> value(activity, R.string.cache_cached).equals("0 %"));
        assertEquals(0, tileCache.fileSizeSum(MapID.BE_TOPO));
        tileCache.close();
    }

    /** Counts the area's tiles down to level 3, expecting the count, and downloads them. */
    private static void countAndDownloadThroughLevel3(int count) throws InterruptedException {
        // The same counting and download steps as the first test, with a count passed in so the
        // free-only and after-purchase runs can share them.
        CacheActivity activity = Robolectric.buildActivity(CacheActivity.class).setup().get();
        activity.didSelectSpinnerItemPosition(1, 0);
        waitFor(() -> value(activity, R.string.cache_tiles).equals(String.valueOf(count)));
        row(activity, R.string.cache_downloadTiles).findViewById(R.id.row_button).performClick();
        waitFor(() -> value(activity, R.string.cache_cached).equals("100 %") && row(activity, R.string.cache_removeTiles).findViewById(R.id.row_button).isEnabled());
    }

    @Test
    public void onAMapPaidPerTileOnlyTheFreeAndTheBoughtTilesAreCountedAndDownloaded() throws Exception {
        TopoGPSApp app = (TopoGPSApp) RuntimeEnvironment.getApplication();
        app.getMapViewManager().getBaseLayerManager().changeMap(MapID.FR_TOPO);
        MapView view = app.getMapViewManager().getBaseLayerManager().getMapView();
        view.setWGSCenter(new DBPoint(48.8566, 2.3522), false); // Paris
        view.setScaleFromCenter(1 / 16.0);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        // A scale of 1/16 over Paris gives level 4 on this map; the count of free tiles below is
        // taken at that level.
        assertEquals(4, view.getZoomLevel()); // the map's first free level
        int free = view.getMap().tilesInXYRect(view.getXYBounds(), 4).size();
        // The map caches the tiles it shows itself; the count starts once it has.
        TileCache tileCache = new TileCache(app.getCacheDirectoriesManager().getCacheDirectories().getDatabaseDirectory());
        // The activity's count is only comparable once the map has cached every free tile it
        // shows.
        waitFor(() -> tileCache.cachedTiles(MapID.FR_TOPO, 4, 0, 1 << 20, 0, 1 << 20, 0).size() == free);
        tileCache.close();
        countAndDownloadThroughLevel3(free);
        // With nothing bought, no level-3 tile of this map may be requested.
        assertTrue(server.get().getRequestedPaths().stream().noneMatch(path -> path.startsWith("/tiles/FR_TOPO/3/")));

        // The test's own purchase of the tile at the centre.
        int size = view.getMap().getLayerParameters().tileWidth << 3;
        int col = (int) Math.floor(view.getXYCenter().x / size), row = (int) Math.floor(view.getXYCenter().y / size);
        BoughtTable pending = new BoughtTable(MapID.FR_TOPO, 3);
        pending.setSwitchedOn(col, row, true);
        // Only the centre tile is switched on, and it is saved under the pending-purchase index so
        // the purchase retrieval below can act on it.
        app.getMapAccess().getTileAccessManager().saveBoughtTable(pending, TileAccessManager.PENDING_PURCHASE_INDEX);
        // The fake purchase is registered through the BillingClient test hook. Retrieval followed
        // by a looper idle lets it be processed before counting again.
        BillingClient.addPurchaseForTest(BillingClient.SkuType.INAPP, new Purchase("{\"productId\":\"fr_topo_tiles\",\"purchaseToken\":\"t\"}", ""));
        try {
            app.getPurchaseManager().getPurchasesRetriever().retrieve();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Cleared in finally so the fake purchase cannot leak into other tests even if
            // retrieval throws.
            BillingClient.clearPurchasesForTest();
        }
        countAndDownloadThroughLevel3(free + 1);
        // The count grows by exactly one tile, and the only level-3 request is the bought tile's
        // path.
        assertEquals(Collections.singletonList("/tiles/FR_TOPO/3/" + col + "/" + row + ".png"),
                server.get().getRequestedPaths().stream().filter(path -> path.startsWith("/tiles/FR_TOPO/3/")).collect(Collectors.toList()));
    }
}
