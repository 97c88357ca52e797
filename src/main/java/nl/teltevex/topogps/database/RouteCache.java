/*
 * Route store on the routes table that keeps three kinds of rows in step: the route row, its track
 * points in route_points, and its waypoints. The waypoints are held by a second cache whose rows
 * use the route's LID as folder_lid. A save writes the row through the base class, then
 * didSaveItem replaces all points and reconciles the waypoints inside the same transaction.
 * completeItem reverses this on load, and a removal deletes points and waypoints before the row.
 * The waypoint cache is opened in the constructor and closed together with this cache.
 */
package nl.teltevex.topogps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.Locale;

import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * The routes and their folders. A route's row holds its metadata (with the length and the bounds of
 * its tracks, for lists and filters); its track points and its waypoints (through
 * RouteWaypointCache) are saved, loaded and removed with it, so a route to save must have been
 * loaded whole (the list items of getFolderItemsWithFilter have no tracks).
 */
public class RouteCache extends FolderItemCache<Route> {

    /**
     * Both caches use the one shared connection, so this cache's waypoint writes fall inside the
     * route's transaction.
     */
    private final RouteWaypointCache waypointCache;

    public RouteCache(Context context) {
        super(new RouteMetadataCache(context), ItemsDatabase.open(context), ItemsDatabase.ROUTES);
        waypointCache = new RouteWaypointCache(context);
    }

    @Override
    public void close() {
        // The waypoint cache is closed first. Each close gives back its own database reference.
        waypointCache.close();
        super.close();
    }

    @Override
    protected Route newItem() {
        return new Route();
    }

    @Override
    protected void readItem(Cursor c, Route r) {
        // An unknown raw type value falls back to RouteType.UNKNOWN.
        r.setType(RouteType.createWithRawValue(ItemsDatabase.getInt(c, "type"), RouteType.UNKNOWN));
        r.setUrl(ItemsDatabase.getString(c, "url"));
        r.setUrlName(ItemsDatabase.getString(c, "url_name"));
        r.setAuthor(ItemsDatabase.getString(c, "author"));
        r.setAuthorEmail(ItemsDatabase.getString(c, "author_email"));
        r.setAuthorUrl(ItemsDatabase.getString(c, "author_url"));
        r.setCopyrightHolder(ItemsDatabase.getString(c, "copyright_holder"));
        r.setCopyrightYear(ItemsDatabase.getInt(c, "copyright_year"));
        r.setCopyrightLicense(ItemsDatabase.getString(c, "copyright_license"));
        r.setKeyWords(ItemsDatabase.getString(c, "keywords"));
        r.setTopoGPSversion(ItemsDatabase.getString(c, "app_version"));
        r.setUID(ItemsDatabase.getInt(c, "uid"));
        r.setUIDSources(ItemsDatabase.getString(c, "uid_sources"));
        r.setVersion(ItemsDatabase.getInt(c, "version"));
        r.setLength(ItemsDatabase.getDouble(c, "length"));
        // The four bounds are always written together, so a NULL south means no bounds were
        // stored, and the route's bounds are left unset.
        double south = ItemsDatabase.getDouble(c, "south");
        if (!Double.isNaN(south)) {
            r.setWGSBounds(new WGSBounds(south, ItemsDatabase.getDouble(c, "west"), ItemsDatabase.getDouble(c, "north"), ItemsDatabase.getDouble(c, "east")));
        }
    }

    @Override
    protected void writeItem(Route r, ContentValues v) {
        v.put("type", r.getType().getRawValue());
        v.put("url", r.getUrl());
        v.put("url_name", r.getUrlName());
        v.put("author", r.getAuthor());
        v.put("author_email", r.getAuthorEmail());
        v.put("author_url", r.getAuthorUrl());
        v.put("copyright_holder", r.getCopyrightHolder());
        v.put("copyright_year", r.getCopyrightYear());
        v.put("copyright_license", r.getCopyrightLicense());
        v.put("keywords", r.getKeyWords());
        v.put("app_version", r.getTopoGPSVersion());
        v.put("uid", r.getUID());
        v.put("uid_sources", r.getUIDSources());
        v.put("version", r.getVersion());
        // Routes loaded whole have their tracks, but list items do not. For list items the stored
        // length and bounds are written back unchanged rather than recomputed from empty tracks.
        boolean hasTracks = r.getTracks().containsNonEmptyTracks();
        // Folders always store NULL as their length.
        ItemsDatabase.put(v, "length", r.isFolder() ? Double.NaN : hasTracks ? r.getTracks().computeLengthInKM() : r.getLength());
        WGSBounds b = hasTracks ? r.getTracks().computeWGSBounds() : r.getWGSBounds();
        ItemsDatabase.put(v, "south", b == null ? Double.NaN : b.south_lat);
        ItemsDatabase.put(v, "west", b == null ? Double.NaN : b.west_lon);
        ItemsDatabase.put(v, "north", b == null ? Double.NaN : b.north_lat);
        ItemsDatabase.put(v, "east", b == null ? Double.NaN : b.east_lon);
    }

    /** Replaces the stored track points and waypoints by the route's. */
    @Override
    protected void didSaveItem(Route route) {
        String[] lid = {String.valueOf(route.getLID())};
        // All points are deleted and reinserted on every save. Track indexes run from 0, and rowid
        // keeps the point order that completeItem reads back.
        db.delete(ItemsDatabase.ROUTE_POINTS, "route_lid = ?", lid);
        int trackIndex = 0;
        for (RouteTrack track : route.getTracks().getTracks()) {
            for (RouteItem item : track.getTrackPoints()) {
                ContentValues v = new ContentValues();
                v.put("route_lid", route.getLID());
                v.put("track", trackIndex);
                v.put("lat", item.getLat());
                v.put("lon", item.getLon());
                ItemsDatabase.put(v, "altitude", item.getAltitude());
                ItemsDatabase.put(v, "elevation", item.getElevation());
                ItemsDatabase.put(v, "speed", item.getSpeed());
                ItemsDatabase.put(v, "time", item.getTimeStamp());
                db.insertOrThrow(ItemsDatabase.ROUTE_POINTS, null, v);
            }
            trackIndex++;
        }
        // The waypoint rows currently stored under this route.
        FList<Waypoint> stored = waypointCache.query("folder_lid = ?", lid);
        FList<Integer> storedLIDs = stored.map(Waypoint::getLID);
        FList<Integer> kept = new FList<>();
        for (Waypoint waypoint : route.getWaypoints()) {
            // a waypoint stored with another route is saved as a new one
            if (!storedLIDs.contains(waypoint.getLID())) waypoint.setLID(Waypoint.NO_LID);
            // Throwing rolls back the whole route save, which FolderItemCache.saveItem reports as
            // false.
            if (!waypointCache.saveItem(waypoint, route.getLID())) throw new SQLException("Could not save a route waypoint");
            kept.add(waypoint.getLID());
        }
        // Stored waypoints that are no longer in the route are removed. If 4 and 5 are stored and
        // the route holds 5 and a new waypoint, 5 is updated, the new one is inserted and 4 is
        // removed.
        waypointCache.removeItems(stored.filter(waypoint -> !kept.contains(waypoint.getLID())));
    }

    @Override
    protected void completeItem(Route route) {
        RouteTracks tracks = new RouteTracks();
        int currentTrack = -1;
        // Ordering by track and then rowid returns the points grouped per track in insertion
        // order. A track saved without points has no rows, so it does not come back.
        try (Cursor c = db.query(ItemsDatabase.ROUTE_POINTS, null, "route_lid = ?", new String[]{String.valueOf(route.getLID())},
                null, null, "track, rowid")) {
            while (c.moveToNext()) {
                int track = ItemsDatabase.getInt(c, "track");
                // Each change of track index starts a new track, so indexes 0, 0, 1 give two
                // tracks of two points and one point.
                if (track != currentTrack) {
                    tracks.startTrack();
                    currentTrack = track;
                }
                RouteItem item = new RouteItem(ItemsDatabase.getDouble(c, "lat"), ItemsDatabase.getDouble(c, "lon"));
                item.setAltitude(ItemsDatabase.getDouble(c, "altitude"));
                item.setElevation(ItemsDatabase.getDouble(c, "elevation"));
                item.setSpeed(ItemsDatabase.getDouble(c, "speed"));
                item.setTimeStamp(ItemsDatabase.getDate(c, "time"));
                tracks.addTrackPoint(item);
            }
        }
        route.setTracks(tracks);
        // The waypoints arrive completed, through the waypoint cache's own completeItem.
        for (Waypoint waypoint : waypointCache.loadItemsWithFolderLID(route.getLID())) route.addWaypoint(waypoint);
    }

    @Override
    protected void willRemoveItem(Route route) {
        // Points go first, then the waypoints together with whatever their cache removes with
        // them; after that the base class deletes the route row.
        db.delete(ItemsDatabase.ROUTE_POINTS, "route_lid = ?", new String[]{String.valueOf(route.getLID())});
        waypointCache.removeItems(waypointCache.query("folder_lid = ?", new String[]{String.valueOf(route.getLID())}));
    }

    /** The length, e.g. "12.3 km". */
    @Override
    protected String subTitle(Route route, SystemOfMeasurementFormatter formatter) {
        // Without a formatter, routes get no subtitle.
        if (formatter == null) return null;
        return DoubleTools.roundToString(formatter.lengthInMainUnit(route.getLength()), 1, Locale.getDefault())
                + " " + formatter.getMainLengthUnit();
    }
}
