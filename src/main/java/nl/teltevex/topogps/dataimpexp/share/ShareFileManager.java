package nl.teltevex.topogps.dataimpexp.share;

import android.content.Context;

import java.io.File;

import nl.teltevex.topogps.tools.FilesTools;

/** The folder that shared exports are written to (in the cache, reachable by the FileProvider). */
public class ShareFileManager {

    public static File getShareDirectory(Context context) {
        return new File(context.getCacheDir(), "share");
    }

    /** Removes every earlier export. */
    public static void cleanShareDirectory(Context context) {
        try {
            FilesTools.deleteRecursively(getShareDirectory(context));
        } catch (Exception ignored) {
        }
    }
}
