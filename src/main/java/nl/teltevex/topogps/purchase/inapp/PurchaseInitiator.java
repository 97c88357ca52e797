/*
 * Turns a map or an app layer into a store product ID and type, builds the billing flow parameters
 * and hands the launch to BillingClientManager as a job, so the flow opens once the connection is
 * ready. It also creates the TilePurchaseInitiator, which saves the selected tiles and then comes
 * back through initiatePurchaseOfMap. Nothing is returned here; the outcome arrives later through
 * the client's purchases-updated listener.
 */
package nl.teltevex.topogps.purchase.inapp;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.MapAccess.TileAccessManager;

/** Starts the store's purchase flows; their results reach the purchased purchase handler. */
public class PurchaseInitiator {
    private final BillingClientManager billingClientManager;
    private final TilePurchaseInitiator tilePurchaseInitiator;

    PurchaseInitiator(BillingClientManager billingClientManager, TileAccessManager tileAccessManager) {
        this.billingClientManager = billingClientManager;
        this.tilePurchaseInitiator = new TilePurchaseInitiator(this, tileAccessManager);
    }

    public TilePurchaseInitiator getTilePurchaseInitiator() {
        return tilePurchaseInitiator;
    }

    /** Starts the purchase of the map's product (see PurchaseManager.productIDOfMap). */
    public void initiatePurchaseOfMap(MapID mapID, Activity activity) {
        // Subscription maps are bought as SUBS products; all other maps, tile-buy maps included,
        // are bought as one-time INAPP products.
        String type = mapID.hasSubscriptionBuyPossibility() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        launch(PurchaseManager.productIDOfMap(mapID), type, activity);
    }

    /** Starts the purchase of the app layer's product (see PurchaseManager.productIDOfAppLayer). */
    public void initiatePurchaseOfAppLayer(AppLayerID appLayerID, Activity activity) {
        launch(PurchaseManager.productIDOfAppLayer(appLayerID), BillingClient.SkuType.INAPP, activity);
    }

    private void launch(String productID, String type, Activity activity) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(productID).setType(type).build();
        // The job keeps the activity and the parameters until it runs, which may only happen after
        // the connection is made.
        billingClientManager.executeWhenReady(client -> client.launchBillingFlow(activity, params));
    }
}
