package com.android.billingclient.api;

/** Stand-in for the billing library's connection listener (billing is not rebuilt). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
