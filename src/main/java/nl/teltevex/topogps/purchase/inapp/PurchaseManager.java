/*
 * Builds the purchase objects once and wires them together. The handler comes first because the
 * billing client needs it as its purchases-updated listener, and it gets the BillingClientManager
 * afterwards, since it consumes tile purchases through it. The retriever, the details manager and
 * the initiator share that one BillingClientManager, and with it its connection and job queue. The
 * static methods turn maps and app layers into product IDs and back.
 */
package nl.teltevex.topogps.purchase.inapp;

import android.content.Context;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;

/**
 * The app's purchases: the billing connection, the purchases the store reports, the store's
 * product details and the purchase flows. Access is granted through the map access only for
 * purchases the store reports. A map's product ID is its lower-case name, with "_subscription"
 * for a subscription map and "_tiles" for the tiles of a tile-buy map.
 */
public class PurchaseManager {
    private static final String SUBSCRIPTION_SUFFIX = "_subscription";
    private static final String TILES_SUFFIX = "_tiles";

    private final BillingClientManager billingClientManager;
    private final PurchasedPurchaseHandler purchasedPurchaseHandler;
    private final PurchasesRetriever purchasesRetriever;
    private final StoreDetailsManager storeDetailsManager;
    private final PurchaseInitiator purchaseInitiator;

    public PurchaseManager(Context context, MapAccess mapAccess) {
        purchasedPurchaseHandler = new PurchasedPurchaseHandler(context, mapAccess);
        billingClientManager = new BillingClientManager(context, purchasedPurchaseHandler);
        // Set after construction, because the manager must already have the handler as its
        // listener when it is made.
        purchasedPurchaseHandler.setBillingClientManager(billingClientManager);
        purchasesRetriever = new PurchasesRetriever(billingClientManager, purchasedPurchaseHandler);
        storeDetailsManager = new StoreDetailsManager(billingClientManager);
        purchaseInitiator = new PurchaseInitiator(billingClientManager, mapAccess.getTileAccessManager());
    }

    public BillingClientManager getBillingClientManager() {
        return billingClientManager;
    }

    public PurchasedPurchaseHandler getPurchasedPurchaseHandler() {
        return purchasedPurchaseHandler;
    }

    public PurchasesRetriever getPurchasesRetriever() {
        return purchasesRetriever;
    }

    public StoreDetailsManager getStoreDetailsManager() {
        return storeDetailsManager;
    }

    public PurchaseInitiator getPurchaseInitiator() {
        return purchaseInitiator;
    }

    /** Whether the map is sold on its own: a whole map (the world map too), a region, a subscription or tiles. */
    public static boolean isProduct(MapID mapID) {
        return mapID.hasFullBuyPossibility() || mapID.isRegionSubMap() || mapID.hasTileBuyPossibility()
                || mapID.hasSubscriptionBuyPossibility() || mapID.isWorldMap();
    }

    public static String productIDOfMap(MapID mapID) {
        // Locale.ROOT keeps the lower-casing the same whatever the device language.
        String productID = mapID.name().toLowerCase(Locale.ROOT);
        // Subscription is tested first, so a map with both the subscription and the tile-buy
        // possibility gets only the "_subscription" suffix.
        if (mapID.hasSubscriptionBuyPossibility()) return productID + SUBSCRIPTION_SUFFIX;
        if (mapID.hasTileBuyPossibility()) return productID + TILES_SUFFIX;
        return productID;
    }

    /** The map the product pays for, or null for an unknown product. */
    public static MapID mapIDOfProduct(String productID) {
        // Strips at most one trailing suffix. "<name>_tiles" gives "<name>", which is accepted
        // only when that map's own product ID is again "<name>_tiles", that is a tile-buy map
        // without a subscription. A suffix that does not fit the map's kind gives null.
        String name = productID.replaceFirst("(" + SUBSCRIPTION_SUFFIX + "|" + TILES_SUFFIX + ")$", "");
        for (MapID mapID : MapID.values()) {
            // Loops over all MapID values on every call and returns the first map that matches.
            if (mapID.name().toLowerCase(Locale.ROOT).equals(name) && isProduct(mapID) && productIDOfMap(mapID).equals(productID)) {
                return mapID;
            }
        }
        return null;
    }

    /** An app layer's product ID is its lower-case name. */
    public static String productIDOfAppLayer(AppLayerID appLayerID) {
        return appLayerID.name().toLowerCase(Locale.ROOT);
    }

    /** The app layer the product pays for, or null for another product. */
    public static AppLayerID appLayerIDOfProduct(String productID) {
        for (AppLayerID appLayerID : AppLayerID.values()) {
            // Only an exact match counts, so map product IDs carrying a suffix never match here.
            if (productIDOfAppLayer(appLayerID).equals(productID)) return appLayerID;
        }
        return null;
    }
}
