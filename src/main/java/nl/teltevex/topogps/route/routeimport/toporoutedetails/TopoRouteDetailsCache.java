/*
 * Keeps downloaded preview routes in memory, keyed by uid, together with the temporary directory
 * holding their files. A directory is deleted whenever its entry leaves the cache, either by
 * eviction or by replacement.
 */
package nl.teltevex.topogps.route.routeimport.toporoutedetails;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.FilesTools;

/**
 * The last downloaded preview routes by uid, at most capacity of them; the least recently used
 * goes first, and its temporary folder (its files) with it.
 */
public class TopoRouteDetailsCache {

    private static class Entry {
        final Route route;
        final File tempDirectory;

        Entry(Route route, File tempDirectory) {
            this.route = route;
            this.tempDirectory = tempDirectory;
        }
    }

    private final LinkedHashMap<Integer, Entry> entries;

    public TopoRouteDetailsCache(final int capacity) {
        // The map is access-ordered: get and put move an entry to the newest end, so the eldest
        // entry is the least recently used. With capacity 2, adding A and B, reading A, then
        // adding C evicts B and deletes its directory.
        entries = new LinkedHashMap<Integer, Entry>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, Entry> eldest) {
                if (size() <= capacity) return false;
                delete(eldest.getValue().tempDirectory);
                return true;
            }
        };
    }

    /** Null when not cached. */
    public Route getRoute(int uid) {
        Entry entry = entries.get(uid);
        return entry == null ? null : entry.route;
    }

    public void addRoute(Route route, int uid, File tempDirectory) {
        Entry old = entries.put(uid, new Entry(route, tempDirectory));
        // Replacing the entry for a uid deletes the old directory only when it differs from the
        // new one, so re-adding with the same directory keeps its files.
        if (old != null && !old.tempDirectory.equals(tempDirectory)) delete(old.tempDirectory);
    }

    private static void delete(File directory) {
        try {
            // Deletion failures are ignored; an evicted entry is dropped either way.
            FilesTools.deleteRecursively(directory);
        } catch (Exception ignored) {
        }
    }
}
