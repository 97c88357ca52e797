/*
 * Keeps a menu item's enabled state and its icon's opacity in step.
 */
package nl.teltevex.topogps.tools;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class MenuItemTools {

    private static final int DISABLED_ICON_ALPHA = 77; // 30 %

    // Enables or disables item and dims its icon when disabled.
    public static void setEnabled(Resources resources, MenuItem item, boolean enabled) {
        item.setEnabled(enabled);
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate() gives this item its own drawable state, so dimming the icon does not change
            // other users of the same icon resource.
            icon = icon.mutate();
            icon.setAlpha(enabled ? 255 : DISABLED_ICON_ALPHA);
            item.setIcon(icon);
        }
    }
}
