/*
 * Small activity helpers: starting an activity by class, closing on the toolbar home button, and
 * asking the system for a file to import.
 */
package nl.teltevex.topogps.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

public class ActivityTools {

    public static void start(Class<?> activityClass, Activity from) {
        from.startActivity(new Intent(from, activityClass));
    }

    // The up button finishes the activity; true when item is that button.
    public static boolean finishOnUp(Activity activity, MenuItem item) {
        if (item.getItemId() != android.R.id.home) return false;
        activity.finish();
        return true;
    }

    // Opens the system file picker; the chosen file's Uri comes back in onActivityResult.
    public static void startImportFileActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is offered, and CATEGORY_OPENABLE limits the choice to items that can be
        // opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }
}
