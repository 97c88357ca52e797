/*
 * Creates one CacheDirectories for the given storage type and always hands out that same instance,
 * so a new storage type needs a new manager.
 */
package nl.teltevex.topogps.cache;

import android.content.Context;

/** Holds the app's cache directories for the storage type the user chose. */
public class CacheDirectoriesManager {

    private final CacheDirectories cacheDirectories;

    public CacheDirectoriesManager(Context context, int cacheStorageType) {
        cacheDirectories = new CacheDirectories(context, cacheStorageType);
    }

    public CacheDirectories getCacheDirectories() {
        return cacheDirectories;
    }
}
