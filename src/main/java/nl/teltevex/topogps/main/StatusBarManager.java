/*
 * Makes the activity draw under a transparent status bar and records that bar's height so that
 * callers can keep views clear of it.
 */
package nl.teltevex.topogps.main;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/**
 * Lets the main screen draw under a transparent status bar; the status bar's height is then the
 * top offset the screen's views keep clear of (the window insets give it from Android 10 on).
 */
public class StatusBarManager {
    private int topOffset = 0;

    public void setTransparentStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decorView = activity.getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets the content extend under the status bar, and LAYOUT_STABLE keeps
        // the layout insets steady as system bars show and hide; the existing flags are kept by
        // the OR.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means it was not
        // found, and the offset then stays 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        topOffset = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The status bar's height in pixels, 0 before setTransparentStatusBar. */
    public int getTopOffset() {
        return topOffset;
    }
}
