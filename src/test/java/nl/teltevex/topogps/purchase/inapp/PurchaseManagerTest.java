/*
 * Runs the purchase retriever against the BillingClient test store and checks how reported
 * purchases change map access and tile purchases. Purchases are added to the store, and retrieve
 * runs the retriever and idles the main looper so its callbacks finish. The store is cleared after
 * each test. Access is checked both on the app's live MapAccess and on one rebuilt from
 * preferences, to show the change is also stored.
 */
package nl.teltevex.topogps.purchase.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.MapAccess.MapAccessPreferences;
import nl.teltevex.topogps.purchase.MapAccess.TileAccessManager;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.table.FragmentListActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    private final TopoGPSApp app = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication());

    static Purchase purchase(String productID) throws Exception {
        // The purchase JSON carries the product id and the token "token-" plus that id, so
        // "ch_topo" gets "token-ch_topo"; the signature is empty.
        return new Purchase("{\"productId\":\"" + productID + "\",\"purchaseToken\":\"token-" + productID + "\"}", "");
    }

    private void retrieve() {
        app.getPurchaseManager().getPurchasesRetriever().retrieve();
        // Idling lets the retriever's posted results be handled before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void clearStore() {
        // The store is shared across tests, so it is emptied after each one to keep purchases from
        // carrying over.
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void reportedPurchasesGrantAndSubscriptionsEndWhenNoLongerReported() throws Exception {
        FragmentListActivity activity = Robolectric.buildActivity(FragmentListActivity.class).setup().get();
        // The handler needs a parent activity to show the "purchaseCompleted" dialog checked
        // below.
        app.getPurchaseManager().getPurchasedPurchaseHandler().setParentActivity(activity);
        MapAccess access = app.getMapAccess();
        retrieve();
        assertFalse(access.hasAccess(MapID.CH_TOPO) || access.hasAccess(MapID.UK_TOPO));

        BillingClient.addPurchaseForTest(BillingClient.SkuType.INAPP, purchase("ch_topo"));
        // An unknown product id is reported alongside the real ones and must not stop them from
        // being granted.
        BillingClient.addPurchaseForTest(BillingClient.SkuType.INAPP, purchase("no_such_map"));
        BillingClient.addPurchaseForTest(BillingClient.SkuType.SUBS, purchase("uk_topo_subscription"));
        retrieve();
        assertTrue(access.hasAccess(MapID.CH_TOPO) && access.hasAccess(MapID.UK_TOPO));
        // The subscription's token is kept with its map, here "token-uk_topo_subscription".
        assertEquals("token-uk_topo_subscription", app.getPurchaseManager().getPurchasesRetriever().getSubscriptionPurchaseInfo(MapID.UK_TOPO).getPurchaseToken());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("purchaseCompleted"));
        assertTrue(new MapAccess(app, new MapAccessPreferences(app)).hasAccess(MapID.UK_TOPO));

        // Now the store reports nothing. The one-time CH_TOPO purchase keeps its access. The
        // UK_TOPO subscription loses it both in memory and in stored preferences, and its purchase
        // info is dropped.
        BillingClient.clearPurchasesForTest();
        retrieve();
        assertTrue(access.hasAccess(MapID.CH_TOPO));
        assertFalse(access.hasAccess(MapID.UK_TOPO));
        assertNull(app.getPurchaseManager().getPurchasesRetriever().getSubscriptionPurchaseInfo(MapID.UK_TOPO));
        assertFalse(new MapAccess(app, new MapAccessPreferences(app)).hasAccess(MapID.UK_TOPO));
    }

    @Test
    public void aReportedTilePurchaseGrantsThePendingTilesOnceAndEndsTheSelection() throws Exception {
        BaseLayerManager baseLayerManager = app.getMapViewManager().getBaseLayerManager();
        // The tile selection layer only turns on for a tile-buy map, which the default map is not,
        // so it returns false until the map changes to FR_TOPO.
        assertFalse(baseLayerManager.getTilePurchaseLayerManager().setActive(true)); // not a tile-buy map
        baseLayerManager.changeMap(MapID.FR_TOPO);
        assertTrue(baseLayerManager.getTilePurchaseLayerManager().setActive(true));

        // A flow broken off leaves its pending tiles: the purchase the store reports later joins them.
        TileAccessManager tiles = app.getMapAccess().getTileAccessManager();
        BoughtTable pending = new BoughtTable(MapID.FR_TOPO, 3);
        // Column 14 * 16 + 5 = 229 and row 20 * 16 + 9 = 329 at base level 3.
        pending.setSwitchedOn(14 * 16 + 5, 20 * 16 + 9, true);
        // A table saved under the pending index holds tiles chosen in a purchase flow that did not
        // finish.
        tiles.saveBoughtTable(pending, TileAccessManager.PENDING_PURCHASE_INDEX);
        BillingClient.addPurchaseForTest(BillingClient.SkuType.INAPP, purchase("fr_topo_tiles"));
        retrieve();
        // The reported tile purchase moves the pending tile into the bought table and ends the
        // selection, so the layer is null.
        assertTrue(tiles.loadBoughtTable(MapID.FR_TOPO).hasAccessToTile(14 * 16 + 5, 20 * 16 + 9, 3));
        assertNull(baseLayerManager.getTilePurchaseLayerManager().getTilePurchaseLayer());
        // the purchase is consumed: it pays for no second pending table
        BoughtTable second = new BoughtTable(MapID.FR_TOPO, 3);
        // The neighbouring column 230, in a new pending table, stays unbought after the next
        // retrieval because the one purchase was already consumed.
        second.setSwitchedOn(14 * 16 + 6, 20 * 16 + 9, true);
        tiles.saveBoughtTable(second, TileAccessManager.PENDING_PURCHASE_INDEX);
        retrieve();
        assertFalse(tiles.loadBoughtTable(MapID.FR_TOPO).hasAccessToTile(14 * 16 + 6, 20 * 16 + 9, 3));

        assertTrue(baseLayerManager.getTilePurchaseLayerManager().setActive(true));
        // Changing to a map that does not sell tiles also drops the active selection layer.
        baseLayerManager.changeMap(MapID.BE_TOPO);
        assertNull(baseLayerManager.getTilePurchaseLayerManager().getTilePurchaseLayer());
    }
}
