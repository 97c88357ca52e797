/*
 * Checks that the tile purchase layer has at least one selected tile, copies the selection into a
 * new table and saves it as the map's pending table, then starts the store purchase of that map's
 * tiles product. The order matters: PurchasedPurchaseHandler merges only a pending table that
 * exists when the purchase report comes in. If saving fails, no purchase is started and nothing is
 * shown.
 */
package nl.teltevex.topogps.purchase.inapp;

import android.app.Activity;
import android.widget.Toast;

import java.io.IOException;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.layers.purchase.TilePurchaseLayer;
import nl.teltevex.topogps.purchase.MapAccess.TileAccessManager;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;

/**
 * Buys the tiles selected on the tile purchase layer: they are kept as the pending table until the
 * store reports the purchase, which joins them into the bought tiles.
 */
public class TilePurchaseInitiator {
    private final PurchaseInitiator purchaseInitiator;
    private final TileAccessManager tileAccessManager;

    TilePurchaseInitiator(PurchaseInitiator purchaseInitiator, TileAccessManager tileAccessManager) {
        this.purchaseInitiator = purchaseInitiator;
        this.tileAccessManager = tileAccessManager;
    }

    public void initiatePurchaseOfTiles(BaseLayerManager baseLayerManager, Activity activity) {
        TilePurchaseLayer layer = baseLayerManager.getTilePurchaseLayerManager().getTilePurchaseLayer();
        // A missing layer and an empty selection show the same toast.
        if (layer == null || layer.getSelectedTable().numberOfSwitchedOnTiles() == 0) {
            Toast.makeText(activity, R.string.tilePurchase_noTilesSelected, Toast.LENGTH_SHORT).show();
            return;
        }
        BoughtTable selected = layer.getSelectedTable();
        // A copy, so later changes to the selection on the layer do not change what is being
        // bought.
        BoughtTable pending = new BoughtTable(selected.getMapID(), selected.getBaseLevel());
        pending.joinTable(selected);
        try {
            tileAccessManager.saveBoughtTable(pending, TileAccessManager.PENDING_PURCHASE_INDEX);
        } catch (IOException e) {
            return;
        }
        purchaseInitiator.initiatePurchaseOfMap(selected.getMapID(), activity);
    }
}
