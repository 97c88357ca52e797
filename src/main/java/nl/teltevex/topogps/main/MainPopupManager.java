/*
 * Decides on the main screen's start-up popup. setParentActivity must come first, because
 * showPopupsIfNecessary needs a FragmentActivity both to show the dialog and to read its strings.
 * A start counter kept in Preferences chooses which popup, if any, to show. A static mark keyed to
 * the start-up time ensures the check runs once per start, however often the screen resumes or is
 * recreated within the process.
 */
package nl.teltevex.topogps.main;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.dialog.OkDialog;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.tools.network.NetworkConnection;

/**
 * The main screen's popups at a start of the app, at most one per start: a welcome at the very
 * first start; from then on every tenth start, while no map is bought and the internet can be
 * reached, a pointer to the detailed maps.
 */
public class MainPopupManager {
    static final String KEY_START_COUNT = "popupStartCount";
    static final String TAG = "mainPopup";
    /** The start (its start-up time) whose popups were handled; the main screen resumes often in one start. */
    private static long handledStartUpTimeInMS = -1;

    private final Preferences preferences;
    private final NetworkConnection networkConnection;
    private final long startUpTimeInMS;
    private final MapAccess mapAccess;
    private Activity parentActivity = null;

    public MainPopupManager(Preferences preferences, NetworkConnection networkConnection, long startUpTimeInMS, MapAccess mapAccess) {
        this.preferences = preferences;
        this.networkConnection = networkConnection;
        this.startUpTimeInMS = startUpTimeInMS;
        this.mapAccess = mapAccess;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void showPopupsIfNecessary() {
        // Without a FragmentActivity, or when this start-up time is already handled, nothing is
        // shown and nothing is counted.
        if (!(parentActivity instanceof FragmentActivity) || handledStartUpTimeInMS == startUpTimeInMS) return;
        FragmentManager fragmentManager = ((FragmentActivity) parentActivity).getSupportFragmentManager();
        // After the state is saved, committing a dialog fragment is not allowed. Because the
        // handled mark is set only below this check, a later resume in the same start tries again.
        if (fragmentManager.isStateSaved()) return;
        handledStartUpTimeInMS = startUpTimeInMS;
        // The persisted count goes up by one per start. For example, a stored 9 makes this start
        // the 10th, so the maps popup is considered; a stored 10 makes it the 11th, and nothing is
        // shown.
        int startCount = preferences.getInt(KEY_START_COUNT) + 1;
        preferences.setInt(KEY_START_COUNT, startCount);
        if (startCount == 1) {
            show(fragmentManager, R.string.popup_welcomeTitle, R.string.popup_welcomeMessage);
        } else if (startCount % 10 == 0 && !mapAccess.hasPurchasedAMap() && networkConnection.hasInternetConnection()) {
            show(fragmentManager, R.string.popup_mapsTitle, R.string.popup_mapsMessage);
        }
    }

    private void show(FragmentManager fragmentManager, int titleID, int messageID) {
        OkDialog.newInstance(parentActivity.getString(titleID), parentActivity.getString(messageID),
                parentActivity.getString(R.string.general_Ok), 0).showIfPossible(fragmentManager, TAG);
    }
}
