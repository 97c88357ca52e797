/*
 * Builds the product ID lists from every sellable map and every app layer, keeping subscription
 * maps apart from one-time products, and asks the store about both kinds in one job once
 * connected. Each reply fills a cache by product ID, which getPrice reads, so it returns null
 * until a reply has arrived.
 */
package nl.teltevex.topogps.purchase.inapp;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

/** The store's details (prices) of the app's products, asked for until the store gives them. */
public class StoreDetailsManager {
    private final BillingClientManager billingClientManager;
    private final HashMap<String, SkuDetails> details = new HashMap<>();

    StoreDetailsManager(BillingClientManager billingClientManager) {
        this.billingClientManager = billingClientManager;
    }

    public void requestDetailsIfNecessary() {
        // A single cached detail stops further requests, even after a partial reply. Calls made
        // before the first reply each queue a new query.
        if (!details.isEmpty()) return;
        ArrayList<String> products = new ArrayList<>(), subscriptions = new ArrayList<>();
        // Maps that are not products are skipped. Tile-buy maps go with the one-time products
        // under their "_tiles" ID.
        for (MapID mapID : MapID.values()) {
            if (!PurchaseManager.isProduct(mapID)) continue;
            (mapID.hasSubscriptionBuyPossibility() ? subscriptions : products).add(PurchaseManager.productIDOfMap(mapID));
        }
        for (AppLayerID appLayerID : AppLayerID.values()) products.add(PurchaseManager.productIDOfAppLayer(appLayerID));
        billingClientManager.executeWhenReady(client -> {
            request(client, BillingClient.SkuType.INAPP, products);
            request(client, BillingClient.SkuType.SUBS, subscriptions);
        });
    }

    private void request(BillingClient client, String type, ArrayList<String> productIDs) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(productIDs).setType(type).build(), (result, list) -> {
            // A failed query or a null list leaves the cache as it is, so the next
            // requestDetailsIfNecessary asks again if nothing has arrived.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) return;
            for (SkuDetails skuDetails : list) details.put(skuDetails.getSku(), skuDetails);
        });
    }

    /** The store's price of the product, or null while unknown. */
    public String getPrice(String productID) {
        SkuDetails skuDetails = details.get(productID);
        return skuDetails == null ? null : skuDetails.getPrice();
    }
}
