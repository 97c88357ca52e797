/*
 * Takes store purchase reports from two paths: onPurchasesUpdated at the end of a purchase flow,
 * and handlePurchases and handleSubscriptions from PurchasesRetriever's queries. Each product ID
 * of a PURCHASED purchase is tried both as an app layer and as a map and granted through
 * MapAccess, and a display name is collected whenever the access is new. If any name was
 * collected, the listeners are told and one dialog names them all. Tile purchases merge the
 * pending table into the bought table and are then consumed through the BillingClientManager, so
 * setBillingClientManager must have run before a tile purchase is handled.
 */
package nl.teltevex.topogps.purchase.inapp;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.dialog.OkDialog;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerSelector;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.MapAccess.TileAccessManager;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.purchase.store.MapBuyActivity;

/**
 * Grants what the purchases the store reports pay for: a map, a region, a subscription, or the
 * pending tiles of a tile purchase. Listeners hear of every change of access; the parent activity,
 * when set, tells the user of new access.
 */
public class PurchasedPurchaseHandler implements PurchasesUpdatedListener {
    private final Context context;
    private final MapAccess mapAccess;
    private final ArrayList<Runnable> listeners = new ArrayList<>();
    /**
     * Only a FragmentActivity gets the completion dialog; with null or another kind of activity no
     * dialog is shown.
     */
    private Activity parentActivity;
    private BillingClientManager billingClientManager;

    PurchasedPurchaseHandler(Context context, MapAccess mapAccess) {
        this.context = context;
        this.mapAccess = mapAccess;
    }

    void setBillingClientManager(BillingClientManager billingClientManager) {
        this.billingClientManager = billingClientManager;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /** The end of a purchase flow: without a purchase the pending tiles are dropped. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK result, or OK with no purchase list, deletes the pending table of every
        // tile-buy map, so no later report finds those tiles to merge.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else {
            for (MapID mapID : MapSets.tileBuyMaps) {
                mapAccess.getTileAccessManager().removeBoughtTable(mapID, TileAccessManager.PENDING_PURCHASE_INDEX);
            }
        }
    }

    void handlePurchases(List<Purchase> purchases) {
        ArrayList<String> names = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Purchases in any other state grant nothing.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            for (String productID : purchase.getSkus()) {
                // A product that is neither a layer nor a map adds no name.
                String layerTitle = grantAppLayer(productID);
                if (layerTitle != null) names.add(layerTitle);
                MapID mapID = grant(purchase, productID);
                // Region sub-maps are named by their region's string resource, other maps by their
                // own name.
                if (mapID != null) names.add(mapID.isRegionSubMap() ? context.getString(MapBuyActivity.regionNameID(mapID)) : mapID.getName(context.getResources()));
            }
        }
        // Repeat reports of products already granted add no names, so listeners and the dialog run
        // only when access is new.
        if (names.isEmpty()) return;
        notifyListeners();
        if (parentActivity instanceof FragmentActivity) {
            OkDialog.newInstance(context.getString(R.string.purchase_completedTitle),
                    context.getString(R.string.purchase_completedMessage, String.join(", ", names)),
                    context.getString(android.R.string.ok), -1)
                    .showIfPossible(((FragmentActivity) parentActivity).getSupportFragmentManager(), "purchaseCompleted");
        }
    }

    /** The subscriptions the store reports: those it no longer reports end. */
    void handleSubscriptions(List<Purchase> subscriptions) {
        // Collects the subscription maps that the store still reports as purchased and that were
        // valid already. Subscriptions reported for the first time are left to the handlePurchases
        // call at the end.
        EnumSet<MapID> kept = EnumSet.noneOf(MapID.class);
        for (Purchase purchase : subscriptions) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            for (String productID : purchase.getSkus()) {
                MapID mapID = PurchaseManager.mapIDOfProduct(productID);
                if (mapID != null && mapID.hasSubscriptionBuyPossibility() && mapAccess.hasValidSubscription(mapID)) kept.add(mapID);
            }
        }
        boolean ended = false;
        for (MapID mapID : MapSets.subscriptionBuyMaps) {
            // True when a subscription valid now is missing from the report. For example, with A
            // and B valid and only A reported, B has ended. An empty report ends every valid
            // subscription.
            ended |= mapAccess.hasValidSubscription(mapID) && !kept.contains(mapID);
        }
        if (ended) {
            // Rebuilds the valid set from the kept maps instead of removing only the ended ones,
            // and then clears the stored flags of subscriptions no longer valid.
            mapAccess.clearValidSubscriptions();
            for (MapID mapID : kept) mapAccess.addValidSubscription(mapID);
            mapAccess.clearPreferencesAccessOfInAccessibleSubscriptions();
            notifyListeners();
        }
        // Runs after the clean-up, so subscriptions reported for the first time are granted and
        // announced.
        handlePurchases(subscriptions);
    }

    /** Grants the product; returns its map when that gave new access, else null. */
    private MapID grant(Purchase purchase, String productID) {
        MapID mapID = PurchaseManager.mapIDOfProduct(productID);
        if (mapID == null) return null;
        if (mapID.hasSubscriptionBuyPossibility()) {
            // An already valid subscription gives null, so a repeated report announces nothing.
            if (mapAccess.hasValidSubscription(mapID)) return null;
            mapAccess.grantSubscription(mapID);
        } else if (mapID.hasTileBuyPossibility()) {
            TileAccessManager tiles = mapAccess.getTileAccessManager();
            // The pending file exists only between TilePurchaseInitiator saving it and the merge
            // below.
            boolean pending = tiles.existsBoughtTableFile(mapID, TileAccessManager.PENDING_PURCHASE_INDEX);
            if (pending) {
                // The join changes the cached table at index 0 in memory before it is written.
                BoughtTable bought = tiles.loadBoughtTable(mapID, 0);
                bought.joinTable(tiles.loadBoughtTable(mapID, TileAccessManager.PENDING_PURCHASE_INDEX));
                try {
                    tiles.saveBoughtTable(bought, 0);
                } catch (IOException e) {
                    return null; // the pending tiles stay for the next report of the purchase
                }
                // Deleting the pending file and its cache entry keeps a second report of the same
                // purchase from joining the tiles again.
                tiles.removeBoughtTable(mapID, TileAccessManager.PENDING_PURCHASE_INDEX);
            }
            // A tile purchase pays for one pending table: consumed, the store reports it no more.
            ConsumeParams consume = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // The consume result is ignored. Should the purchase be reported again, the missing
            // pending file makes this branch return null.
            billingClientManager.executeWhenReady(client -> client.consumeAsync(consume, (result, token) -> { }));
            // A tile purchase with no pending tiles is still consumed, but it counts as no new
            // access.
            if (!pending) return null;
        } else {
            // Whole maps and regions are granted once; a map already purchased gives null.
            if (mapAccess.hasPurchased(mapID)) return null;
            mapAccess.grantAccess(mapID);
        }
        return mapID;
    }

    /** Grants the app layer the product pays for; returns its title when that gave new access, else null. */
    private String grantAppLayer(String productID) {
        AppLayerID appLayerID = PurchaseManager.appLayerIDOfProduct(productID);
        // Unknown products and layers already owned give null.
        if (appLayerID == null || mapAccess.hasAccess(appLayerID)) return null;
        mapAccess.grantAccess(appLayerID);
        return AppLayerSelector.getLayer(appLayerID).getTitle(context.getResources());
    }

    private void notifyListeners() {
        // Loops over a copy, so a listener may add or remove listeners while it runs.
        for (Runnable listener : new ArrayList<>(listeners)) listener.run();
    }
}
