/*
 * Shows a dialog that opens the system's battery optimisation settings. With onlyIfOptimized it
 * first asks PowerManager whether the app is already exempt and then shows nothing. The caller's
 * dismiss listener is attached to the dialog, so it runs however the dialog closes.
 */
package nl.teltevex.topogps.location.record;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import be.rdzl.topo.gps.R;

/**
 * Explains that battery optimisation stops a recording in the background and leads to the
 * system's battery optimisation settings, where the app can be left out.
 */
public class BackgroundBatteryDialogLoader {

    private final PowerManager powerManager;

    public BackgroundBatteryDialogLoader(Activity activity) {
        // May be null; the exemption check is then skipped and the dialog always shows.
        this.powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
    }

    /** With onlyIfOptimized nothing shows while the app is already left out of battery optimisation. */
    public void showDialog(Activity activity, DialogInterface.OnDismissListener dismissListener, boolean onlyIfOptimized) {
        if (onlyIfOptimized && powerManager != null && powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) return;
        // Cancel closes the dialog without action; the positive button opens the list of all apps'
        // battery optimisation.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.record_batteryProblem)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.record_batterySettings, (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)))
                .setOnDismissListener(dismissListener)
                .show();
    }
}
