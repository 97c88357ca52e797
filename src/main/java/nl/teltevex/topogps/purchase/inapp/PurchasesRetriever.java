/*
 * Runs two asynchronous queries once the billing connection is ready. One-time purchases go
 * straight to the handler's handlePurchases. Subscriptions are first kept as the latest snapshot
 * and then passed to handleSubscriptions, which may end subscriptions the store no longer lists. A
 * failed query is ignored, so the previous snapshot and the granted access stay.
 * getSubscriptionPurchaseInfo reads only that snapshot and returns null until a subscription query
 * has succeeded.
 */
package nl.teltevex.topogps.purchase.inapp;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/** Asks the store for the user's purchases and subscriptions and hands them to the handler. */
public class PurchasesRetriever {
    private final BillingClientManager billingClientManager;
    private final PurchasedPurchaseHandler purchasedPurchaseHandler;
    /**
     * Starts empty and is replaced as a whole on each successful subscription query.
     */
    private List<Purchase> subscriptions = new ArrayList<>();

    PurchasesRetriever(BillingClientManager billingClientManager, PurchasedPurchaseHandler purchasedPurchaseHandler) {
        this.billingClientManager = billingClientManager;
        this.purchasedPurchaseHandler = purchasedPurchaseHandler;
    }

    public void retrieve() {
        billingClientManager.executeWhenReady(client -> {
            client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    purchasedPurchaseHandler.handlePurchases(purchases);
                }
            });
            client.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The copy is stored before the handler runs, so the snapshot is current while
                    // the subscriptions are handled.
                    subscriptions = new ArrayList<>(purchases);
                    purchasedPurchaseHandler.handleSubscriptions(purchases);
                }
            });
        });
    }

    /** The purchase of the map's subscription the store reported last, or null. */
    public Purchase getSubscriptionPurchaseInfo(MapID mapID) {
        String productID = PurchaseManager.productIDOfMap(mapID);
        for (Purchase purchase : subscriptions) {
            // Matches the exact product ID, which for a subscription map carries the
            // "_subscription" suffix.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(productID)) {
                return purchase;
            }
        }
        return null;
    }
}
