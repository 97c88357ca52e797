/*
 * Holds the string resource of a layer's title and resolves it against the Resources it is given,
 * so the text follows the current locale.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer;

import android.content.res.Resources;

/** An app layer as the screens name it. */
public class AppLayer {
    private final int titleResourceID;

    AppLayer(int titleResourceID) {
        this.titleResourceID = titleResourceID;
    }

    public String getTitle(Resources resources) {
        return resources.getString(titleResourceID);
    }
}
