/*
 * Maps waypoints to and from rows of a folder-tree table, and the overridden hooks let
 * FolderItemCache create, read, write, complete and prepare to remove items. Positions are stored
 * as separate double columns, with NaN marking an absent point, and the true position also keeps
 * its projection name. Images live in a separate WaypointImagesCache keyed by the waypoint's
 * unique ID: completeItem attaches them to a loaded waypoint, and willRemoveItem deletes them for
 * a waypoint being removed. Both this cache and its images cache hold database references, so
 * close must be called once for each instance.
 */
package nl.teltevex.topogps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import nl.teltevex.topogps.database.image.WaypointImagesCache;
import nl.teltevex.topogps.database.newfolder.WaypointMetadataCache;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * The normal waypoints and their folders. A loaded waypoint carries its images; they are saved
 * through getImagesCache(), and removed with the waypoint.
 */
public class WaypointCache extends FolderItemCache<Waypoint> {

    private final WaypointImagesCache imagesCache;
    private final WaypointType waypointType;

    public WaypointCache(Context context) {
        this(context, WaypointType.NORMAL, ItemsDatabase.WAYPOINTS, new WaypointImagesCache(context));
    }

    /** Saves new waypoints into the folder folderLID (the root folder when that is no folder). */
    public WaypointCache(Context context, int folderLID) {
        this(context);
        setCurrentFolder(folderLID);
    }

    protected WaypointCache(Context context, WaypointType waypointType, String table, WaypointImagesCache imagesCache) {
        // The metadata cache receives the same waypointType, and WaypointMetadataCache turns ROUTE
        // into ROUTE_WAYPOINTS and any other type into WAYPOINTS, so folder queries run on the
        // same table as the item rows.
        super(new WaypointMetadataCache(context, waypointType), ItemsDatabase.open(context), table);
        this.waypointType = waypointType;
        this.imagesCache = imagesCache;
    }

    public WaypointImagesCache getImagesCache() {
        return imagesCache;
    }

    @Override
    public void close() {
        // The images cache is closed first, then the base cache; each releases its own database
        // reference.
        imagesCache.close();
        super.close();
    }

    @Override
    protected Waypoint newItem() {
        Waypoint waypoint = new Waypoint();
        // Items created by this cache are stamped with its type, so a RouteWaypointCache yields
        // ROUTE waypoints.
        waypoint.waypointType = waypointType;
        return waypoint;
    }

    @Override
    protected void readItem(Cursor c, Waypoint w) {
        double lat = ItemsDatabase.getDouble(c, "lat");
        // writeItem stores NaN for a missing WGS position, so a NaN latitude leaves the position
        // unset; the longitude is read only when a latitude exists.
        if (!Double.isNaN(lat)) w.setPositionWGS(new DBPoint(lat, ItemsDatabase.getDouble(c, "lon")));
        double trueX = ItemsDatabase.getDouble(c, "true_x");
        // The true position is rebuilt only when true_x is a number; a null true_srs gives a
        // GPoint without a projection.
        if (!Double.isNaN(trueX)) {
            String srs = ItemsDatabase.getString(c, "true_srs");
            w.setTruePosition(new GPoint(new DBPoint(trueX, ItemsDatabase.getDouble(c, "true_y")), srs == null ? null : ProjectionID.valueOf(srs)));
        }
        // Altitude and elevation are passed on as read, with no NaN check.
        w.setAltitude(ItemsDatabase.getDouble(c, "altitude"));
        w.setElevation(ItemsDatabase.getDouble(c, "elevation"));
        w.setURL(ItemsDatabase.getString(c, "url"));
        w.setAddress(ItemsDatabase.getString(c, "address"));
    }

    @Override
    protected void writeItem(Waypoint w, ContentValues v) {
        DBPoint p = w.getPositionWGS();
        // The point's x is stored as lat and its y as lon, matching readItem, which builds
        // DBPoint(lat, lon).
        ItemsDatabase.put(v, "lat", p == null ? Double.NaN : p.x);
        ItemsDatabase.put(v, "lon", p == null ? Double.NaN : p.y);
        GPoint t = w.getTruePosition();
        // A true position without a point is written as NaN coordinates, while its srs name may
        // still be stored; on reading, NaN true_x drops the whole true position, srs included.
        ItemsDatabase.put(v, "true_x", t == null || t.point == null ? Double.NaN : t.point.x);
        ItemsDatabase.put(v, "true_y", t == null || t.point == null ? Double.NaN : t.point.y);
        v.put("true_srs", t == null || t.srsID == null ? null : t.srsID.name());
        ItemsDatabase.put(v, "altitude", w.getAltitude());
        ItemsDatabase.put(v, "elevation", w.getElevation());
        v.put("url", w.getUrl());
        v.put("address", w.getAddress());
    }

    @Override
    protected void completeItem(Waypoint waypoint) {
        // Images are looked up by the waypoint's unique ID; a null ID gives an empty list.
        waypoint.setImageItems(imagesCache.loadItemsWithParentID(waypoint.getUniqueID()));
    }

    @Override
    protected void willRemoveItem(Waypoint waypoint) {
        // Deletes the image files and their rows by the waypoint's unique ID; with a null ID
        // nothing is deleted.
        imagesCache.removeItemsWithParentID(waypoint.getUniqueID());
    }
}
