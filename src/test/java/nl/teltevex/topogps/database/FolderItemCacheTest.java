/*
 * Exercises the waypoint and route caches under Robolectric. It covers imports into folders
 * created from a path, copying of image files, moving items and folders, and recursive removal.
 * Each test reopens a cache after closing it, so the asserts check what was stored and not what is
 * held in memory. WaypointMetadataCache and RouteMetadataCache are used to resolve folder paths to
 * LIDs beforehand.
 */
package nl.teltevex.topogps.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.importing.WaypointImportHandler;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.database.newfolder.WaypointMetadataCache;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

@RunWith(RobolectricTestRunner.class)
public class FolderItemCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Closed in finally so a failing lookup does not leave the metadata cache open for the next
     * one.
     */
    private int folder(String path) {
        WaypointMetadataCache m = new WaypointMetadataCache(context, WaypointType.NORMAL);
        try {
            return m.getFolderLIDOfPath(path, m.getRootFolderLID(), null).first;
        } finally {
            m.close();
        }
    }

    @Test
    public void importedWaypointsGoIntoCreatedFoldersWithImageCopies() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Waypoint first = new Waypoint(new DBPoint(52.1, 5.2));
        ImageItem image = new ImageItem();
        image.setPath(photo.getPath());
        first.getImageItems().add(image);
        assertTrue(new WaypointImportHandler(context, 0).save(first, "a/b/"));
        Waypoint second = new Waypoint(new DBPoint(52.2, 5.3));
        // The path without a trailing slash must resolve to the same folder as "a/b/", so the
        // second import reuses that folder.
        assertTrue(new WaypointImportHandler(context, 0).save(second, "a/b"));
        assertEquals(first.getFolderLID(), second.getFolderLID());

        WaypointMetadataCache m = new WaypointMetadataCache(context, WaypointType.NORMAL);
        // Passing an FMap collects the LIDs of the intermediate folders, keyed by their path with
        // a trailing slash, so "a/" gives the parent of a/b.
        Pair<Integer, FMap<String, Integer>> found = m.getFolderLIDOfPath("a/b", m.getRootFolderLID(), new FMap<>());
        assertEquals(first.getFolderLID(), found.first.intValue());
        assertEquals(found.second.get("a/").intValue(), m.getParentFolderLID(found.first));
        m.close();
        WaypointCache cache = new WaypointCache(context);
        String stored = cache.loadItemWithLID(first.getLID()).getImageItems().get(0).getPath();
        // The stored image is a copy at a new path with the same 3 bytes, not a reference to the
        // original file.
        assertNotEquals(photo.getPath(), stored);
        assertEquals(3, new File(stored).length());
        cache.close();
    }

    @Test
    public void waypointsWithImagesSurviveMoveAndRemove() throws Exception {
        int b = folder("a/b");
        WaypointCache cache = new WaypointCache(context, b);
        Waypoint w = new Waypoint(new DBPoint(52.1, 5.2));
        w.setTitle("Tower");
        assertTrue(cache.saveItem(w));
        ImageItem drawn = new ImageItem();
        drawn.setUniqueParentID(w.getUniqueID());
        // The image is linked to its waypoint only through the unique parent ID, so it must be set
        // before saving.
        assertTrue(cache.getImagesCache().saveItem(drawn, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        Waypoint other = new Waypoint(new DBPoint(1, 2));
        other.setUniqueID(w.getUniqueID());
        cache.setCurrentFolder(0); // no folder: the root folder
        assertTrue(cache.saveItem(other));
        // Saving a second waypoint with a unique ID that already exists gives it a new one instead
        // of overwriting the first.
        assertNotEquals(w.getUniqueID(), other.getUniqueID());
        cache.close();

        cache = new WaypointCache(context);
        Waypoint loaded = cache.loadItemWithLID(w.getLID());
        assertEquals("Tower", loaded.getTitle());
        assertEquals(52.1, loaded.getPositionWGS().x, 0);
        // An altitude that was never set reads back as NaN, not 0.
        assertTrue(Double.isNaN(loaded.getAltitude()));
        assertEquals(b, loaded.getFolderLID());
        File stored = new File(loaded.getImageItems().get(0).getPath());
        assertTrue(stored.length() > 0);
        assertEquals(1, cache.loadItemsWithFolderLID(b).size());
        cache.setCurrentFolder(b);
        // The tree from the root down to b holds root, a and b, in that order.
        assertEquals(3, cache.getCurrentFolderTree().size());

        int a = cache.getCurrentFolderTree().get(1).getLID();
        // A folder cannot be moved into one of its own subfolders.
        assertFalse(cache.moveItemToFolder(cache.loadItemWithLID(a), b)); // into its own subfolder
        assertTrue(cache.moveItemToFolder(loaded, a));
        // With false, a folder that still has items is not removed; with true, its whole contents
        // go too. The root is refused either way.
        assertFalse(cache.removeItemWithLID(a, false)); // not empty
        assertFalse(cache.removeItemWithLID(cache.getCurrentFolderTree().get(0).getLID(), true)); // root
        assertTrue(cache.removeItemWithLID(a, true));
        cache.close();

        cache = new WaypointCache(context);
        assertNull(cache.loadItemWithLID(w.getLID()));
        assertNull(cache.loadItemWithLID(b));
        // Removing the folder also deleted the image file of the waypoint it held.
        assertFalse(stored.exists());
        // The waypoint saved at the root survives the removal of a.
        assertEquals(1, cache.loadFolderItemsFromCurrentFolder().size()); // other
        cache.close();
    }

    @Test
    public void routesWithTracksAndWaypointsSurviveMoveAndRemove() {
        RouteMetadataCache m = new RouteMetadataCache(context);
        int root = m.getRootFolderLID();
        int x = m.getFolderLIDOfPath("x", root, null).first;
        int y = m.getFolderLIDOfPath("x/y", root, null).first;
        m.close();

        RouteCache cache = new RouteCache(context);
        cache.setCurrentFolder(y);
        Route route = new Route();
        route.setTitle("Loop");
        route.getTracks().addTrackPoint(new RouteItem(52.0, 5.0));
        route.getTracks().addTrackPoint(new RouteItem(52.01, 5.0));
        // startTrack begins a second track, so the next point starts a new one-point track.
        route.getTracks().startTrack();
        route.getTracks().addTrackPoint(new RouteItem(52.02, 5.0));
        Waypoint start = new Waypoint(new DBPoint(52.0, 5.0));
        start.waypointType = WaypointType.ROUTE;
        route.addWaypoint(start);
        route.addWaypoint(new Waypoint(new DBPoint(52.02, 5.0)));
        assertTrue(cache.saveItem(route));
        route.getWaypoints().remove(1);
        // Saving again after dropping a waypoint must remove it from storage, not only add or
        // update.
        assertTrue(cache.saveItem(route));
        cache.close();

        cache = new RouteCache(context);
        Route loaded = cache.loadItemWithLID(route.getLID());
        assertEquals(2, loaded.getTracks().getTracks().size());
        assertEquals(2, loaded.getTracks().getTracks().get(0).getTrackPoints().size());
        // 0.01° of latitude is about 1.11 km, so only the first track's segment counts; the jump
        // to the second track's single point adds nothing.
        assertEquals(1.11, loaded.getLength(), 0.01);
        assertEquals(1, loaded.getWaypoints().size());
        assertEquals(WaypointType.ROUTE, loaded.getWaypoints().get(0).waypointType);
        assertTrue(cache.moveItemToFolder(loaded, x));
        // x now holds its subfolder y and the moved route.
        assertEquals(2, cache.loadItemsWithFolderLID(x).size());
        assertTrue(cache.removeItemWithLID(x, true));
        assertNull(cache.loadItemWithLID(route.getLID()));
        cache.close();

        RouteWaypointCache waypoints = new RouteWaypointCache(context);
        // Removing the folder also removes the route's waypoints from RouteWaypointCache.
        assertNull(waypoints.loadItemWithLID(start.getLID()));
        waypoints.close();
    }
}
