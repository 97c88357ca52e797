package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing library's client: billing is not rebuilt. It connects at once, offers
 * no product details, reports no purchases and ends every purchase flow unpaid (USER_CANCELED).
 * Only a test's own call to addPurchaseForTest gives it a purchase, which the purchase queries and
 * a purchase flow of its product then report until it is consumed. Listeners are called on the
 * main thread, as by the library.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<Object[]> testPurchases = new ArrayList<>();

    /** For tests only: the store reports this purchase of the given type (SkuType) from now on. */
    public static synchronized void addPurchaseForTest(String skuType, Purchase purchase) {
        testPurchases.add(new Object[]{skuType, purchase});
    }

    public static synchronized void clearPurchasesForTest() {
        testPurchases.clear();
    }

    private static synchronized List<Purchase> purchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Object[] entry : testPurchases) {
            if (entry[0].equals(skuType)) list.add((Purchase) entry[1]);
        }
        return list;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; the library uses it to bind to the Play Store billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build() accepts a builder without it, unlike the library, whose
         * build() throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("a purchases listener is required");
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds once the main looper runs the posted task. onBillingServiceDisconnected is
     * never called here, whereas the library reports a dropped connection through it.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        BillingResult result = result();
        List<Purchase> list = ready ? purchases(skuType) : new ArrayList<>();
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result, list));
    }

    /** The consumed purchase is no longer reported. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = result();
        if (ready) {
            synchronized (BillingClient.class) {
                testPurchases.removeIf(entry -> ((Purchase) entry[1]).getPurchaseToken().equals(params.getPurchaseToken()));
            }
        }
        mainHandler.post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    /** The stand-in sells nothing, so it knows no details. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        BillingResult result = result();
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result, new ArrayList<>()));
    }

    /**
     * The flow starts and ends without payment: the listener hears USER_CANCELED. Only when a test
     * added a purchase of the product does the flow end with that purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = result();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            List<Purchase> bought = purchases(params.getSkuType());
            bought.removeIf(purchase -> !purchase.getSkus().contains(params.getSku()));
            mainHandler.post(() -> listener.onPurchasesUpdated(bought.isEmpty() ? new BillingResult(BillingResponseCode.USER_CANCELED)
                    : new BillingResult(BillingResponseCode.OK), bought.isEmpty() ? null : bought));
        }
        return result;
    }

    private BillingResult result() {
        return ready ? new BillingResult(BillingResponseCode.OK)
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
