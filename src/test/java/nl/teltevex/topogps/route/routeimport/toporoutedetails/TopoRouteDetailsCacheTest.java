/*
 * Checks that the preview cache holds a fixed number of routes keyed by id, evicts the least
 * recently used one when full, and deletes the folder that belonged to the evicted route.
 */
package nl.teltevex.topogps.route.routeimport.toporoutedetails;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import nl.teltevex.topogps.route.Route;

import org.junit.Test;

public class TopoRouteDetailsCacheTest {

    @Test
    public void keepsTheRecentlyUsedRoutesAndDeletesTheFolderOfTheOneItDrops() throws Exception {
        // Capacity 2, so the third add must evict one entry.
        TopoRouteDetailsCache cache = new TopoRouteDetailsCache(2);
        Route[] routes = {new Route(), new Route(), new Route()};
        File[] folders = new File[3];
        for (int i = 0; i < 3; i++) {
            folders[i] = Files.createTempDirectory("preview").toFile();
            // Each folder holds a file, so the folder cannot disappear unless its contents are
            // deleted too.
            assertTrue(new File(folders[i], i + ".gpx").createNewFile());
        }
        cache.addRoute(routes[0], 10, folders[0]);
        cache.addRoute(routes[1], 11, folders[1]);
        // Reading id 10 makes it the most recently used entry, which leaves 11 as the oldest when
        // 12 is added.
        assertSame(routes[0], cache.getRoute(10));
        cache.addRoute(routes[2], 12, folders[2]);

        // 11 is the entry dropped, and its folder is gone from disk as well; the folders of the
        // kept routes stay.
        assertNull(cache.getRoute(11));
        assertFalse(folders[1].exists());
        assertSame(routes[0], cache.getRoute(10));
        assertSame(routes[2], cache.getRoute(12));
        assertTrue(folders[0].exists() && folders[2].exists());
    }
}
