/*
 * Picks the tile cache folder once, at construction. It is a tilecache folder under the external
 * files directory when external storage is chosen and available, and under the internal files
 * directory otherwise. The index database shares that folder, and the write probe lets callers
 * test the chosen place before using it.
 */
package nl.teltevex.topogps.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Where the tile cache lives: its files and its index database, in the app's internal files
 * folder (storage type 0) or its external one (1).
 */
public class CacheDirectories {

    public static final int STORAGE_INTERNAL = 0;
    public static final int STORAGE_EXTERNAL = 1;

    private final Context context;
    private File baseCacheDirectory;

    public CacheDirectories(Context context, int cacheStorageType) {
        this.context = context.getApplicationContext();
        // getExternalFilesDir returns null when external storage is unavailable, and this falls
        // back to internal.
        File external = cacheStorageType == STORAGE_EXTERNAL ? this.context.getExternalFilesDir(null) : null;
        if (external != null) {
            baseCacheDirectory = new File(external, "tilecache");
        } else {
            setBaseCacheDirectoryInternal();
        }
    }

    /**
     * Can be called again later to move this object to internal storage; the getters then report
     * the new folder.
     */
    public void setBaseCacheDirectoryInternal() {
        baseCacheDirectory = new File(context.getFilesDir(), "tilecache");
    }

    public String getBaseCacheDirectory() {
        return baseCacheDirectory.getAbsolutePath();
    }

    /** The index database sits with the tiles, so the two always move together. */
    public String getDatabaseDirectory() {
        return baseCacheDirectory.getAbsolutePath();
    }

    /** Whether a file can be written in the cache directory now (e.g. the card may be gone). */
    public boolean checkIfCurrentCacheDirectoryIsWriteable() {
        try {
            if (!baseCacheDirectory.isDirectory() && !baseCacheDirectory.mkdirs()) return false;
            // A real file is created and deleted; the result is whether that delete succeeded.
            File probe = File.createTempFile("probe", null, baseCacheDirectory);
            return probe.delete();
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
