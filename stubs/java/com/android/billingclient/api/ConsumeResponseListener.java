package com.android.billingclient.api;

/** Stand-in for the billing library's listener of a consume request (billing is not rebuilt). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
