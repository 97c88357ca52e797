/*
 * Access model for previewing maps. The constructor makes every detailed, world and region-buy map
 * accessible, every app layer reports as accessible, and no tile access table is ever returned.
 * Four maps are also marked as restricted; callers query this with hasRestrictedAccess, and it
 * does not affect hasAccess.
 */
package nl.teltevex.topogps.purchase.MapAccess;

import android.content.Context;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;

public class MapPreviewMapAccess extends BaseMapAccess {

    /**
     * Maps flagged through hasRestrictedAccess; they are still granted if they appear in the sets
     * below.
     */
    ArrayList<MapID> restrictedAccessMaps;

    public MapPreviewMapAccess(Context context) {
        super(context);
        restrictedAccessMaps = new ArrayList<>();
        restrictedAccessMaps.add(MapID.UK_TOPO);
        restrictedAccessMaps.add(MapID.FR_TOPO);
        restrictedAccessMaps.add(MapID.BE_TOPO);
        restrictedAccessMaps.add(MapID.AT_TOPO);
        for (MapID mapID : MapSets.detailedMaps) {
            giveAccess(mapID);
        }
        for (MapID mapID : MapSets.worldMaps) {
            giveAccess(mapID);
        }
        for (MapID mapID : MapSets.regionBuyMaps) {
            giveAccess(mapID);
        }
    }

    public boolean hasRestrictedAccess(MapID mapID) {
        return restrictedAccessMaps.contains(mapID);
    }

    @Override
    public boolean hasAccess(AppLayerID appLayerID) {
        return true; // all layers are accessible!
    }

    @Override
    public TileAccessTable purchasedTileAccessTableOfTileBuyMap(MapID mapID){
        // Returning null here makes tileAccessTableOfTileBuyMap and tileAccessTable yield null for
        // every map.
        return null;
    }

}
