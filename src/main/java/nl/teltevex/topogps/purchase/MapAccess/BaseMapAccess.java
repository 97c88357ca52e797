/*
 * Keeps in memory which maps, detailed maps, subscription maps and app layers may be used, plus a
 * TileAccessManager rooted in the app's files directory. giveAccess and revokeAccess recurse
 * through MapSets.connectedMaps, so changing one map also changes the maps connected to it.
 * Detailed maps are mirrored into a second set. A tile-buy map yields a TileAccessTable only when
 * no valid subscription covers it. Subclasses override the lookups to add stored purchases or
 * preview rules.
 */
package nl.teltevex.topogps.purchase.MapAccess;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;

public class BaseMapAccess {
    protected final TileAccessManager tileAccessManager;

    /**
     * accessibleDetailedMaps stays a subset of this set, because giveAccess, revokeAccess and
     * clearAccessibleMaps change both sets together.
     */
    protected final Set<MapID> accessibleMaps = new HashSet<>();
    protected final Set<MapID> accessibleDetailedMaps = new HashSet<>();
    protected final Set<MapID> validSubscriptionMaps = new HashSet<>();
    protected final Set<AppLayerID> accessibleAppLayers = new HashSet<>();

    public BaseMapAccess(Context context) {
        tileAccessManager = new TileAccessManager(context.getFilesDir());
    }

    public BaseMapAccess(File appFilesDir) {
        tileAccessManager = new TileAccessManager(appFilesDir);
    }

    public TileAccessManager getTileAccessManager() {
        return tileAccessManager;
    }

    public boolean hasAccess(MapID mapID) {
        if (accessibleMaps.contains(mapID)) {
            return true;
        }
        return false;
    }

    public boolean hasPurchased(MapID mapID) {
        // Here a purchase counts the same as access; MapAccess replaces this with real purchase
        // checks.
        return hasAccess(mapID);
    }

    public MapID getFirstAccessibleMapID() {
        // A HashSet has no defined order, so this returns an arbitrary accessible map, or null
        // when the set is empty.
        for (MapID mapID : accessibleMaps) {
            return mapID;
        }
        return null;
    }

    public boolean giveAccess(MapID mapID) {
        // Each connected map is granted first, recursively. For example, if B and C are connected
        // to A, giveAccess(A) grants A, B, C and anything connected to B or C.
        Set<MapID> connectedMaps = MapSets.connectedMaps.get(mapID);
        if (connectedMaps != null) {
            for (MapID connectedMapID : connectedMaps) {
                giveAccess(connectedMapID);
            }
        }
        accessibleMaps.add(mapID);

        if (mapID.isDetailedMap() && !accessibleDetailedMaps.contains(mapID)) {
            accessibleDetailedMaps.add(mapID);
        }
        // The map was just added, so this returns true.
        return accessibleMaps.contains(mapID);
    }

    public boolean revokeAccess(MapID mapID) {
        // Revoking also removes the connected maps, even those that were granted on their own.
        Set<MapID> connectedMaps = MapSets.connectedMaps.get(mapID);
        if (connectedMaps != null) {
            for (MapID connectedMapID : connectedMaps) {
                revokeAccess(connectedMapID);
            }
        }
        if (accessibleMaps.contains(mapID)) {
            accessibleMaps.remove(mapID);
        }

        if (mapID.isDetailedMap() && accessibleDetailedMaps.contains(mapID)) {
            accessibleDetailedMaps.remove(mapID);
        }
        // Returns true when the map is no longer accessible afterwards.
        return !accessibleMaps.contains(mapID);
    }

    public void clearAccessibleMaps() {
        accessibleMaps.clear();
        accessibleDetailedMaps.clear();
    }

    public void clearValidSubscriptions() {
        validSubscriptionMaps.clear();
    }

    public void clearAccessibleLayers() {
        accessibleAppLayers.clear();
    }

    public boolean hasValidSubscription(MapID mapID) {
        return validSubscriptionMaps.contains(mapID);
    }

    public boolean addValidSubscription(MapID mapID) {
        // A map without a subscription buy option is refused with false. Adding a map twice has no
        // effect, and the call then returns true.
        if (!mapID.hasSubscriptionBuyPossibility()) {
            return false;
        }
        if (!validSubscriptionMaps.contains(mapID)) {
            validSubscriptionMaps.add(mapID);
        }
        return hasValidSubscription(mapID);
    }

    public boolean hasAccess(AppLayerID appLayerID) {
        return accessibleAppLayers.contains(appLayerID);
    }

    public boolean giveAccess(AppLayerID appLayerID) {
        if (!accessibleAppLayers.contains(appLayerID)) {
            accessibleAppLayers.add(appLayerID);
        }
        return accessibleAppLayers.contains(appLayerID);
    }

    public boolean revokeAccess(AppLayerID appLayerID) {
        accessibleAppLayers.remove(appLayerID);
        return !accessibleAppLayers.contains(appLayerID);
    }


    /**
     * World-map access depends on OSM alone, and the last world map reported is always OSM.
     */
    public boolean hasAccessToWorldMap() {
        return hasAccess(MapID.OSM);
    }

    public MapID getLastAccessedWorldMapID() {
        return MapID.OSM;
    }

    public Set<MapID> getAccessibleDetailedMapIDs() {
        // Returns a copy, so callers cannot change the internal set.
        return new HashSet<>(accessibleDetailedMaps);
    }

    /**
     * Maps without a tile buy option get null; subclasses may override this.
     */
    public TileAccessTable tileAccessTable(MapID mapID) {
        if (mapID.hasTileBuyPossibility()) {
            return tileAccessTableOfTileBuyMap(mapID);
        }
        return null;
    }

    public final TileAccessTable tileAccessTableOfTileBuyMap(MapID mapID) {
        if (!mapID.hasTileBuyPossibility()) {
            return null;
        }
        // An active subscription means no per-tile table is returned, which matches
        // shouldPayPerTile returning false.
        if (hasValidSubscription(mapID)) {
            return null;
        }
        return purchasedTileAccessTableOfTileBuyMap(mapID);
    }

    public TileAccessTable purchasedTileAccessTableOfTileBuyMap(MapID mapID) {
        // The base class builds an empty table from the map ID alone, with no stored purchases;
        // MapAccess loads the stored table instead.
        return new TileAccessTable(mapID);
    }

    public final boolean shouldPayPerTile(MapID mapID) {
        if (!mapID.hasTileBuyPossibility()) {
            return false;
        }
        return !hasValidSubscription(mapID);
    }

}
