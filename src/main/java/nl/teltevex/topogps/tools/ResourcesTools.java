/*
 * Reads a colour resource with the two-argument getColor on API 23 and later, and with the older
 * call below that.
 */
package nl.teltevex.topogps.tools;

import android.content.res.Resources;
import android.os.Build;

public class ResourcesTools {

    public static int getColor(Resources resources, int colorResID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resources.getColor(colorResID, null);
        }
        return resources.getColor(colorResID);
    }
}
