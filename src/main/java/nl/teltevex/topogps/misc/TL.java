/*
 * Sends verbose messages to the Android log under a tag taken from the caller, so call sites can
 * pass this or a fixed label.
 */
package nl.teltevex.topogps.misc;

import android.util.Log;

// Verbose logging; the tag is the simple class name of tagSource (or tagSource itself if a String).
public class TL {

    public static void v(Object tagSource, String message) {
        Log.v(tag(tagSource), String.valueOf(message));
    }

    private static String tag(Object tagSource) {
        if (tagSource == null) return "TL";
        if (tagSource instanceof String) return (String) tagSource;
        String name = tagSource.getClass().getName();
        // Drops the package part; a nested class keeps its "Outer$Inner" form.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
