package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the billing library's listener of purchase flow results (billing is not rebuilt). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
