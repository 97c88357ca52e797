package com.google.android.vending.licensing;

/** Stand-in for the licence library's callback (the licence service is not rebuilt). */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
