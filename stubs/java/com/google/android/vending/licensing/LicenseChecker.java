package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licence library's checker: the licence service is not rebuilt, and this
 * stand-in always refuses (dontAllow with NOT_LICENSED), answering on the main thread.
 */
public class LicenseChecker {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed = false;

    /**
     * The context is ignored; the library's constructor also takes a Policy and an encoded public
     * key.
     */
    public LicenseChecker(Context context) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        mainHandler.post(() -> {
            if (!destroyed) callback.dontAllow(Policy.NOT_LICENSED);
        });
    }

    public void onDestroy() {
        destroyed = true;
    }
}
