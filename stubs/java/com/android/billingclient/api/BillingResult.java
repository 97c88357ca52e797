package com.android.billingclient.api;

/** Stand-in for the billing library's result of a call (billing is not rebuilt). */
public class BillingResult {
    /**
     * Only the response code is kept; the library's result also carries a debug message.
     */
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
