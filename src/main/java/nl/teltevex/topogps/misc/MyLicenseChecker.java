/*
 * Runs one licence check per setup: at once when online, otherwise after the first network
 * callback that reports a connection, which also unregisters the listener. The checker's callbacks
 * do nothing on success and show an OK dialog on a refusal or an error. destroy unregisters the
 * listener, releases the checker and drops the activity, so callbacks that arrive later are
 * ignored.
 */
package nl.teltevex.topogps.misc;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.dialog.OkDialog;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.tools.network.NetworkConnectionListener;

/**
 * Asks the licence service whether this copy of the app is licensed, at once or, without an
 * internet connection, as soon as there is one. A refusal or an error shows a dialog that the app
 * is not licensed.
 */
public class MyLicenseChecker implements LicenseCheckerCallback, NetworkConnectionListener {
    private final NetworkConnection networkConnection;
    private Activity activity;
    private LicenseChecker checker;

    public MyLicenseChecker(Activity activity, NetworkConnection networkConnection) {
        this.activity = activity;
        this.networkConnection = networkConnection;
    }

    public void setup() {
        if (networkConnection.hasInternetConnection()) {
            check();
        } else {
            networkConnection.addNetworkConnectionListener(this);
        }
    }

    /**
     * The checker is kept so that destroy can release it and didChangeNetworkConnection can see
     * that a check has started.
     */
    private void check() {
        checker = new LicenseChecker(activity);
        checker.checkAccess(this);
    }

    public void destroy() {
        networkConnection.removeNetworkConnectionListener(this);
        if (checker != null) checker.onDestroy();
        activity = null;
    }

    @Override
    public void didChangeNetworkConnection(boolean hasInternetConnection) {
        // Does nothing while offline, after destroy, or once a check has begun, so each setup
        // leads to at most one check.
        if (!hasInternetConnection || activity == null || checker != null) return;
        networkConnection.removeNetworkConnectionListener(this);
        check();
    }

    @Override
    public void allow(int reason) {
    }

    @Override
    public void dontAllow(int reason) {
        // Read once into a local, because destroy may null the field while this runs.
        Activity current = activity;
        if (current == null) return;
        // The callback may arrive off the main thread, so the dialog is shown on the UI thread.
        current.runOnUiThread(() -> {
            // Only a FragmentActivity has the fragment manager the dialog needs, and an activity
            // that is finishing gets no dialog.
            if (!(current instanceof FragmentActivity) || current.isFinishing()) return;
            OkDialog.newInstance(current.getString(R.string.license_notLicensedTitle), current.getString(R.string.license_notLicensedMessage),
                    current.getString(android.R.string.ok), -1)
                    .showIfPossible(((FragmentActivity) current).getSupportFragmentManager(), "notLicensed");
        });
    }

    @Override
    public void applicationError(int errorCode) {
        // An error is handled exactly like a refusal, with the error code passed as the reason.
        dontAllow(errorCode);
    }
}
