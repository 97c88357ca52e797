/*
 * Access model backed by MapAccessPreferences. The constructor rebuilds the in-memory sets from
 * stored flags, and the grant methods update memory and the preferences together. Clearing
 * accessible maps always re-adds the default maps. Access checks add special cases: DE_TOPO counts
 * as accessible when any of five old German region maps is, CH_TOPO when its bought table at index
 * 1 has a switched-on tile, and any map with a valid subscription is accessible. The
 * clearPreferences methods write false back for maps and layers that are no longer accessible, in
 * a single save.
 */
package nl.teltevex.topogps.purchase.MapAccess;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;

public class MapAccess extends BaseMapAccess {

    private final MapAccessPreferences preferences;
    private final Set<MapID> oldPurchasableDERegionMapIDs;

    public MapAccess(Context context, MapAccessPreferences preferences) {
        super(context);
        // The old region set and preferences must be set before setAccessFromPreferences runs,
        // because it reads both.
        oldPurchasableDERegionMapIDs = getOldPurchasableDERegionMapIDs();
        this.preferences = preferences;
        setAccessFromPreferences();
    }

    public MapAccess(File appFilesDir, MapAccessPreferences preferences) {
        super(appFilesDir);
        oldPurchasableDERegionMapIDs = getOldPurchasableDERegionMapIDs();
        this.preferences = preferences;
        setAccessFromPreferences();
    }

    private void setAccessFromPreferences() {
        // The overridden clearAccessibleMaps also grants the default maps, so those are present
        // before the stored flags are applied.
        clearAccessibleMaps();
        clearAccessibleLayers();
        clearValidSubscriptions();
        // Only maps in these sets, the subscription maps, the old DE regions and the AppLayerID
        // values are read, so a stored flag for any other map has no effect.
        for (MapID mapID : MapSets.detailedMaps) {
            if (preferences.getAccessOfMapWithID(mapID)) {
                giveAccess(mapID);
            }
        }
        for (MapID mapID : MapSets.worldMaps) {
            if (preferences.getAccessOfMapWithID(mapID)) {
                giveAccess(mapID);
            }
        }
        for (MapID mapID : MapSets.subscriptionBuyMaps) {
            if (preferences.getSubscriptionAccessOfMapWithID(mapID)) {
                addValidSubscription(mapID);
            }
        }
        for (MapID mapID : oldPurchasableDERegionMapIDs) {
            if (preferences.getAccessOfMapWithID(mapID)) {
                giveAccess(mapID);
            }
        }
        for (AppLayerID appLayerID : AppLayerID.values()) {
            if (preferences.getAccessOfAppLayerWithID(appLayerID)) {
                giveAccess(appLayerID);
            }
        }
    }

    public void clearPreferencesAccessOfInAccessibleMapsAndLayers() {
        // Saving is switched off while many flags are set to false, and everything is then written
        // by one saveChanges call at the end.
        preferences.setCanSaveChanges(false);

        for (MapID mapID : MapSets.detailedMaps) {
            // This uses the overridden hasAccess, so a map that is reachable through a
            // subscription, an old DE region or bought CH_TOPO tiles keeps its stored flag.
            if (!hasAccess(mapID)) {
                clearPreferencesAccess(mapID);
            }
        }
        for (MapID mapID : MapSets.worldMaps) {
            if (!hasAccess(mapID)) {
                clearPreferencesAccess(mapID);
            }
        }
        for (MapID mapID : MapSets.subscriptionBuyMaps) {
            if (!hasValidSubscription(mapID)) {
                clearPreferencesSubscription(mapID);
            }
        }
        for (MapID mapID : oldPurchasableDERegionMapIDs) {
            if (!hasAccess(mapID)) {
                clearPreferencesAccess(mapID);
            }
        }
        for (AppLayerID appLayerID : AppLayerID.values()) {
            if (!hasAccess(appLayerID)) {
                clearPreferencesAccess(appLayerID);
            }
        }
        preferences.setCanSaveChanges(true);
        preferences.saveChanges();
    }

    public void clearPreferencesAccessOfInAccessibleSubscriptions() {
        preferences.setCanSaveChanges(false);
        for (MapID mapID : MapSets.subscriptionBuyMaps) {
            if (!hasValidSubscription(mapID)) {
                clearPreferencesSubscription(mapID);
            }
        }
        preferences.setCanSaveChanges(true);
        preferences.saveChanges();
    }

    public void clearPreferencesAccess(MapID mapID) {
        preferences.setAccessOfMapWithID(mapID, false);
    }

    public void clearPreferencesSubscription(MapID mapID) {
        preferences.setSubscriptionAccessOfMapWithID(mapID, false);
    }

    public void clearPreferencesAccess(AppLayerID appLayerID) {
        preferences.setAccessOfAppLayerWithID(appLayerID, false);
    }

    /**
     * The default grants live in memory only and are never written to preferences; they come back
     * each time the maps are cleared.
     */
    public void giveAccessToDefaultAccessibleMaps() {
        MapID appDefaultMapID = App.getDefaultMapID();
        if (appDefaultMapID != MapID.CH_TOPO) { // CH_TOPO is never given access by default
            giveAccess(appDefaultMapID);
        }
        for (MapID mapID : MapSets.tileBuyMaps) {
            giveAccess(mapID);
        }
        for (MapID mapID : MapSets.regionBuyMaps) {
            giveAccess(mapID);
        }
    }

    /**
     * Clears maps and gives access to the default accessible maps.
     */
    @Override
    public void clearAccessibleMaps() {
        super.clearAccessibleMaps();
        giveAccessToDefaultAccessibleMaps();
    }

    @Override
    public void clearAccessibleLayers() {
        super.clearAccessibleLayers();
    }

    /**
     * The grant methods also persist the change. A bare giveAccess changes memory only and is lost
     * the next time access is rebuilt from preferences.
     */
    public void grantAccess(AppLayerID appLayerID) {
        giveAccess(appLayerID);
        preferences.setAccessOfAppLayerWithID(appLayerID, true);
    }

    public void grantAccess(MapID mapID) {
        giveAccess(mapID);
        preferences.setAccessOfMapWithID(mapID, true);
    }

    public void grantSubscription(MapID mapID) {
        addValidSubscription(mapID);
        preferences.setSubscriptionAccessOfMapWithID(mapID, true);
    }

    @Override
    public boolean hasPurchased(MapID mapID) {
        // Checks in order: a valid subscription, then a bought table file at index 0 for tile-buy
        // maps, then access to any sub-map for region-buy maps, else plain access. For example, a
        // region map with sub-maps X and Y counts as bought when only Y is accessible.
        if (mapID.hasSubscriptionBuyPossibility() && hasValidSubscription(mapID)) {
            return true;

        } else if (mapID.hasTileBuyPossibility()) {
            return tileAccessManager.existsBoughtTableFile(mapID, 0);

        } else if (mapID.hasRegionBuyPossibility()) {
            for (MapID subMapID : MapSelector.getMapWithID(mapID).getSubMapIDs()) {
                if (hasAccess(subMapID)) {
                    return true;
                }
            }
            return false;
        }
        return hasAccess(mapID);
    }

    @Override
    public boolean hasAccess(MapID mapID) {
        if (mapID == MapID.DE_TOPO) {
            // DE_TOPO is accessible if any of the old DE regions is accessible
            for (MapID oldMapID : oldPurchasableDERegionMapIDs) {
                if (hasAccess(oldMapID)) {
                    return true;
                }
            }
        }
        // Each check reads CH_TOPO's bought table at index 1. A file that exists but has zero
        // switched-on tiles falls through to the checks below.
        if (mapID == MapID.CH_TOPO) {
            if (tileAccessManager.existsBoughtTableFile(MapID.CH_TOPO, 1)) {
                if (tileAccessManager.loadBoughtTable(MapID.CH_TOPO, 1).numberOfSwitchedOnTiles() > 0) {
                    return true;
                }
            }
        }
        // A valid subscription gives access even if giveAccess was never called for that map.
        if (hasValidSubscription(mapID)){
            return true;
        }
        return super.hasAccess(mapID);
    }

    public boolean hasPurchasedAMap() {
        // Returns at the first purchased map, checking the full-buy, subscription and tile-buy
        // sets in that order.
        for (MapID mapID : MapSets.fullBuyMaps) {
            if (hasPurchased(mapID)) {
                return true;
            }
        }
        for (MapID mapID : MapSets.subscriptionBuyMaps) {
            if (hasPurchased(mapID)) {
                return true;
            }
        }
        for (MapID mapID : MapSets.tileBuyMaps) {
            if (hasPurchased(mapID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Set<MapID> getAccessibleDetailedMapIDs() {
        // Works on a copy. DE_TOPO is added once if any old region is accessible, along with every
        // subscribed map, and the stored set is left unchanged.
        HashSet<MapID> correctedAccessibleDetailedMapIDs = new HashSet<>(accessibleDetailedMaps);
        for (MapID oldMapID : oldPurchasableDERegionMapIDs) {
            if (hasAccess(oldMapID)) {
                correctedAccessibleDetailedMapIDs.add(MapID.DE_TOPO);
                break;
            }
        }
        for (MapID mapID : MapSets.subscriptionBuyMaps) {
            if (hasValidSubscription(mapID)) {
                correctedAccessibleDetailedMapIDs.add(mapID);
            }
        }
        return correctedAccessibleDetailedMapIDs;
    }

    @Override
    public TileAccessTable purchasedTileAccessTableOfTileBuyMap(MapID mapID) {
        if (!mapID.hasTileBuyPossibility()) {
            return null;
        }
        // Unlike the base class, this returns the table of stored purchases from
        // tileAccessManager.
        return tileAccessManager.loadBoughtTable(mapID);
    }


    /**
     * Builds a new set on each call, so each instance owns its own set.
     */
    private static Set<MapID> getOldPurchasableDERegionMapIDs() {
        Set<MapID> oldPurchasableDERegionMapIDs = new HashSet<>();
        oldPurchasableDERegionMapIDs.add(MapID.DE_BY_TOPO);
        oldPurchasableDERegionMapIDs.add(MapID.DE_RP_TOPO);
        oldPurchasableDERegionMapIDs.add(MapID.DE_TH_TOPO);
        oldPurchasableDERegionMapIDs.add(MapID.DE_NW_TOPO);
        oldPurchasableDERegionMapIDs.add(MapID.DE_NS_TOPO);
        return oldPurchasableDERegionMapIDs;
    }
}
