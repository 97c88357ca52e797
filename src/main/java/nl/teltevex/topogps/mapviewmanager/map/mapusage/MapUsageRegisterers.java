/*
 * Creates one MapUsageRegisterer per subscription map on first request and caches it. All of them
 * count tiles at REGISTRATION_BASE_LEVEL and store their tables in a mapusage subdirectory of the
 * app files directory.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapusage;

import java.io.File;
import java.util.EnumMap;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;

/** The usage registerers of the maps whose usage is registered: the subscription maps. */
public class MapUsageRegisterers {
    /** Tiles are counted at this level: one counted tile covers 4 x 4 tiles of the most detailed level. */
    public static final int REGISTRATION_BASE_LEVEL = 2;

    private final File directory;
    private final EnumMap<MapID, MapUsageRegisterer> registerers = new EnumMap<>(MapID.class);

    public MapUsageRegisterers(File appFilesDir) {
        directory = new File(appFilesDir, "mapusage");
    }

    /** The map's registerer, or null when its usage is not registered. */
    public synchronized MapUsageRegisterer getMapUsageRegisterer(MapID mapID) {
        // Maps outside the subscription set always get null and are never cached.
        if (!MapSets.subscriptionBuyMaps.contains(mapID)) return null;
        MapUsageRegisterer registerer = registerers.get(mapID);
        // The lookup is synchronized, so each map's files are loaded into one registerer only, and
        // later calls share that instance.
        if (registerer == null) {
            registerer = new MapUsageRegisterer(mapID, REGISTRATION_BASE_LEVEL, directory);
            registerers.put(mapID, registerer);
        }
        return registerer;
    }
}
