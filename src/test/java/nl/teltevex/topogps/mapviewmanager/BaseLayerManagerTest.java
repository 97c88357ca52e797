/*
 * Robolectric tests, with native graphics, of BaseLayerManager's tile loading against a local test
 * tile server. A test's requests are found by comparing the server's request log before and after.
 * drawWhenShown idles the looper and draws until the map view is covered, the needed paths were
 * requested and the centre pixel has the server's fill colour for the map. The tests cover
 * loading, caching and zooming; picking the best map for a point; retrying after the network
 * returns; maps paid per tile; and an ended subscription. Purchases added through BillingClient's
 * test store are cleared after each test.
 */
package nl.teltevex.topogps.mapviewmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import localserver.LocalServer;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.cache.CacheDirectories;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.TestAppServer;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.tools.functional.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseLayerManagerTest {

    @Rule
    public final TestAppServer server = new TestAppServer();

    @After
    public void clearStore() {
        // Test purchases would otherwise carry over to the next test's map access.
        BillingClient.clearPurchasesForTest();
    }

    /**
     * Builds a manager opening BE_TOPO with the given predicate of maps it may open and a
     * tile-access function that always returns null.
     */
    private static BaseLayerManager manager(Predicate<MapID> mayOpen) {
        Context context = RuntimeEnvironment.getApplication();
        return new BaseLayerManager(context, null, 1f, new CacheDirectories(context, 0), mayOpen, mapID -> null, MapID.BE_TOPO);
    }

    /** Paths the tile server should see for the tiles on screen. */
    private static Set<String> visibleTilePaths(MapView view) {
        Set<String> paths = new HashSet<>();
        for (Tile t : view.getMap().tilesInXYRect(view.getXYBounds(), view.getZoomLevel())) {
            // The paths follow the server's layout: /tiles/, map ID name, zoom level, column and
            // row, then .png.
            paths.add("/tiles/" + view.getMap().getMapID().name() + "/" + t.getLevel() + "/" + t.getCol() + "/" + t.getRow() + ".png");
        }
        return paths;
    }

    private Set<String> requestedSince(int before) {
        List<String> paths = server.get().getRequestedPaths();
        // Only the requests made after index before, as a set, so a path fetched twice counts
        // once.
        return new HashSet<>(paths.subList(before, paths.size()));
    }

    /**
     * Runs the main looper until the server saw the paths and the map view is covered with tiles
     * (its centre and corners drawn); returns the drawing.
     */
    private Bitmap drawWhenShown(MapView view, Set<String> paths) throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Up to 500 rounds with a 10 ms pause, so the wait ends with an error rather than hanging.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Cleared to transparent each round, so opaque corners mean tiles cover them in this
            // drawing.
            bitmap.eraseColor(0);
            view.draw(new Canvas(bitmap));
            boolean covered = Color.alpha(bitmap.getPixel(0, 0)) == 255 && Color.alpha(bitmap.getPixel(399, 299)) == 255
                    && Color.alpha(bitmap.getPixel(399, 0)) == 255 && Color.alpha(bitmap.getPixel(0, 299)) == 255;
            if (covered && server.get().getRequestedPaths().containsAll(paths) && bitmap.getPixel(200, 150) == LocalServer.tileFillColor(view.getMap().getMapID().name())) {
                return bitmap;
            }
            // The pause gives work off the main looper time to progress before the next idle.
            Thread.sleep(10);
        }
        throw new AssertionError("no tile shown");
    }

    @Test
    public void loadsShowsCachesAndZoomsTheTilesOfTheVisibleArea() throws Exception {
        int before = server.get().getRequestedPaths().size();
        MapView view = manager(mapID -> true).getMapView();
        // At scale 1/8 the map shows zoom level 3, as asserted further down.
        view.setScaleFromCenter(1 / 8.0);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        Set<String> firstPaths = visibleTilePaths(view);
        Bitmap shown = drawWhenShown(view, firstPaths);
        // The drawing is saved as a PNG in the directory given by the screenshotDir property, or
        // target.
        File png = new File(System.getProperty("screenshotDir", "target"), "base-layer-BE_TOPO.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            shown.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Exactly the visible tiles were requested, none more.
        assertEquals(firstPaths, requestedSince(before));

        // Stopped and resumed, the map shows the same tiles from the cache.
        view.clear();
        view.resume();
        drawWhenShown(view, firstPaths);
        // After clear and resume the request count is unchanged, so the tiles came from the cache.
        assertEquals(firstPaths.size(), server.get().getRequestedPaths().size() - before);

        // Zoomed in, the next (more detailed) level's tiles are fetched.
        int level = view.getZoomLevel();
        assertEquals(3, level);
        // Doubling the scale moves one level down, to the more detailed level 2.
        view.setXYCenter(view.getXYCenter(), view.getScale() * 2);
        assertEquals(level - 1, view.getZoomLevel());
        Set<String> expected = new HashSet<>(firstPaths);
        expected.addAll(visibleTilePaths(view));
        drawWhenShown(view, expected);
        // The requests are now the first tiles plus those of the new level.
        assertEquals(expected, requestedSince(before));
    }

    @Test
    public void changeToBestMapOpensTheFrenchMapOnlyWhenAllowed() {
        DBPoint paris = new DBPoint(48.85, 2.35);
        // Only BE_TOPO may open, so the French map is suggested but not opened.
        BaseLayerManager notAllowed = manager(mapID -> mapID == MapID.BE_TOPO);
        BestMapResult refused = notAllowed.changeToBestMap(paris);
        assertEquals(BestMapResult.BestMapType.COULD_NOT_OPEN_BEST_MAP, refused.getType());
        assertEquals(MapID.FR_TOPO, refused.getSuggestedMapID());
        assertEquals(MapID.BE_TOPO, notAllowed.getBaseLayerMapID());

        BaseLayerManager allowed = manager(mapID -> true);
        BestMapResult opened = allowed.changeToBestMap(paris);
        assertEquals(BestMapResult.BestMapType.COULD_OPEN_BEST_MAP, opened.getType());
        assertEquals(MapID.FR_TOPO, allowed.getBaseLayerMapID());
        // A point the open map covers keeps it.
        assertEquals(BestMapResult.BestMapType.COULD_OPEN_BEST_MAP, allowed.changeToBestMap(new DBPoint(45.0, 5.0)).getType());
        assertEquals(MapID.FR_TOPO, allowed.getBaseLayerMapID());
    }

    @Test
    public void tilesThatFailedOfflineLoadWhenTheNetworkReturns() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored; setting it to null makes the device
        // offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MapView view = manager(mapID -> true).getMapView();
        view.setScaleFromCenter(1 / 16.0);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        int before = server.get().getRequestedPaths().size();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Offline, no tile was requested.
        assertEquals(before, server.get().getRequestedPaths().size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The test calls each registered network callback itself, as the system would when a
        // network becomes available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        drawWhenShown(view, visibleTilePaths(view));
    }

    @Test
    public void aMapPaidPerTileShowsOnlyTheBoughtTilesAtThePaidLevels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MapAccess access = TopoGPSApp.getInstance(context).getMapAccess();
        MapView view = new BaseLayerManager(context, null, 1f, new CacheDirectories(context, 0), access::hasAccess,
                access::tileAccessTable, MapID.FR_TOPO).getMapView();
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        int before = server.get().getRequestedPaths().size();
        view.setWGSCenter(new DBPoint(48.85, 2.35), false);
        view.setScaleFromCenter(1 / 8.0);
        assertEquals(3, view.getZoomLevel());
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // No tiles are bought yet, so nothing was requested.
        assertEquals(before, server.get().getRequestedPaths().size());

        // The test's own grant: the tile at the centre is bought.
        int size = view.getMap().getLayerParameters().tileWidth << 3;
        // floor keeps the right index for negative coordinates too, e.g. -1 / 2048 gives column
        // -1, not 0.
        int col = (int) Math.floor(view.getXYCenter().x / size), row = (int) Math.floor(view.getXYCenter().y / size);
        BoughtTable bought = new BoughtTable(MapID.FR_TOPO, 3);
        bought.setSwitchedOn(col, row, true);
        access.getTileAccessManager().saveBoughtTable(bought, 0);
        view.clear();
        // Clearing and resuming makes the view load again with the new bought table.
        view.resume();
        String path = "/tiles/FR_TOPO/3/" + col + "/" + row + ".png";
        for (int i = 0; i < 500 && !server.get().getRequestedPaths().contains(path); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Only the bought tile was requested.
        assertEquals(Collections.singleton(path), requestedSince(before));
    }

    @Test
    public void anEndedSubscriptionLeavesItsMapWithoutTiles() throws Exception {
        TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());
        // A test purchase of the UK subscription; retrieve() makes the purchase manager take it
        // up.
        BillingClient.addPurchaseForTest(BillingClient.SkuType.SUBS, new Purchase("{\"productId\":\"uk_topo_subscription\",\"purchaseToken\":\"s\"}", ""));
        app.getPurchaseManager().getPurchasesRetriever().retrieve();
        BaseLayerManager manager = app.getMapViewManager().getBaseLayerManager();
        manager.changeMap(MapID.UK_TOPO);
        MapView view = manager.getMapView();
        view.setWGSCenter(new DBPoint(51.5, -0.12), false); // London
        view.setScaleFromCenter(1 / 8.0);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        // While subscribed, the UK map's tiles load and show.
        drawWhenShown(view, visibleTilePaths(view));

        BillingClient.clearPurchasesForTest();
        // With the purchase gone and retrieved again, access to the UK map ends.
        app.getPurchaseManager().getPurchasesRetriever().retrieve();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The centre no longer shows the server's fill colour, so the tiles shown before were
        // taken away.
        assertNotEquals(LocalServer.tileFillColor("UK_TOPO"), bitmap.getPixel(200, 150));
        int before = server.get().getRequestedPaths().size();
        view.setWGSCenter(new DBPoint(55.95, -3.19), false); // Edinburgh
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Moved to Edinburgh after the subscription ended, the map requests no tiles.
        assertEquals(before, server.get().getRequestedPaths().size());
    }
}
