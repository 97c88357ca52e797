/*
 * Shows what can be bought for one map and buys or opens it. The static starters pack a map,
 * optional WGS positions or route LIDs, and an order into MapBuyActivityParameters. onCreate reads
 * them back and remembers whether the map was already accessible. Every resume and every purchase
 * event runs didChangeAccess. When access has newly appeared, it opens the map. Otherwise it
 * rebuilds the offer rows, using offers() for what is sold and the store details for prices.
 * didPressButton maps a row id back to a MapID. It then hands the map to the tile purchase layer,
 * opens it, or starts a purchase.
 */
package nl.teltevex.topogps.purchase.store;

import android.app.Activity;
import android.os.Bundle;

import java.util.Comparator;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapDescription;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;
import nl.teltevex.topogps.table.ButtonRowListener;
import nl.teltevex.topogps.table.SectionHeaderRow;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.table.TitleButtonRow;
import nl.teltevex.topogps.table.TitleSubTitleButtonRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * The offers of a map: the whole map, its subscription, its regions (ordered by the order), or the
 * selection of its tiles on the map. Purchases go through the purchase manager; once a purchase
 * opens the map, the map is shown with the given routes or positions.
 */
public class MapBuyActivity extends TableRowActivity implements ButtonRowListener {

    /** The order of the region offers: nearest to the given positions first, or by name. */
    public enum MapBuyActivityOrder { NEAREST_FIRST, BY_NAME }

    /**
     * Kept in a field so the same Runnable instance is passed to addListener in onCreate and to
     * removeListener in onDestroy.
     */
    private final Runnable accessListener = this::didChangeAccess;
    private MapBuyActivityParameters parameters;
    /**
     * Access at creation. A map that was already accessible is never auto-opened by
     * didChangeAccess; its offers are listed instead.
     */
    private boolean hadAccess;

    public static void start(Activity activity, MapID mapID, MapBuyActivityOrder order) {
        // No positions are given, so offers() sorts regions by name whatever order is passed; a
        // null order keeps the NEAREST_FIRST default.
        MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, new FList<>());
        if (order != null) parameters.order = order;
        activity.startActivity(parameters.createIntentFromContext(activity));
    }

    /** Offers nearest to the map's centre first. */
    public static void start(Activity activity, MapID mapID, MapViewManager mapViewManager) {
        FList<DBPoint> positions = new FList<>();
        // A null centre adds nothing, leaving the list empty, and the regions then fall back to
        // name order.
        positions.addIfNotNull(mapViewManager.getBaseLayerManager().getMapView().getWGSCenter());
        activity.startActivity(new MapBuyActivityParameters(mapID, positions).createIntentFromContext(activity));
    }

    public static void startWithRouteLIDs(Activity activity, MapID mapID, FList<Integer> routeLIDs) {
        // No positions, so regions are listed by name; after a purchase openMap zooms to these
        // routes.
        MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, new FList<>());
        parameters.addRoutesWithLIDs(routeLIDs);
        activity.startActivity(parameters.createIntentFromContext(activity));
    }

    public static void startWithWaypoints(Activity activity, MapID mapID, FList<Waypoint> waypoints) {
        MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, new FList<>());
        // Each waypoint's position, when not null, is appended. The first one orders the regions
        // and is centred on after a purchase.
        parameters.addWaypoints(waypoints);
        activity.startActivity(parameters.createIntentFromContext(activity));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before anything else, because didChangeAccess and offers() read these
        // parameters.
        parameters = MapBuyActivityParameters.fromIntent(getIntent());
        setTitle(R.string.mapBuy_title);
        hadAccess = app.getMapAccess().hasAccess(parameters.mapID);
        // Prices may not be loaded yet. Until they are, getPrice can give null and the rows show
        // the price-unavailable text; onResume and purchase events rebuild them.
        app.getPurchaseManager().getStoreDetailsManager().requestDetailsIfNecessary();
        // Purchases finishing while this screen is open call didChangeAccess.
        app.getPurchaseManager().getPurchasedPurchaseHandler().addListener(accessListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also catches a purchase completed while the store's own UI was in front.
        didChangeAccess();
    }

    @Override
    protected void onDestroy() {
        app.getPurchaseManager().getPurchasedPurchaseHandler().removeListener(accessListener);
        super.onDestroy();
    }

    /** A purchase that opened the map shows it; otherwise the offers are shown anew. */
    private void didChangeAccess() {
        // Only a change from no access to access opens the map. For example, hadAccess false and
        // hasAccess now true calls openMap and closes; if both are true, the rows are just
        // redrawn.
        if (!hadAccess && app.getMapAccess().hasAccess(parameters.mapID)) {
            openMap();
            return;
        }
        rows.clear();
        rows.add(new SectionHeaderRow(parameters.mapID.getName(r)));
        for (MapID offer : offers()) {
            // Ids are ordinal + 1, so they never equal 0; didPressButton subtracts the 1 again.
            // For example, a MapID with ordinal 4 gets id 5.
            long id = offer.ordinal() + 1;
            // A map sold by the tile gets a select row without price; pressing it hands over to
            // the tile purchase layer.
            if (offer.hasTileBuyPossibility()) {
                rows.add(new TitleButtonRow(r.getString(R.string.mapBuy_selectTiles), r.getString(R.string.mapBuy_select), id, this));
                continue;
            }
            // Region sub maps carry the country's map name, so their own region string is shown
            // instead.
            String title = offer.isRegionSubMap() ? r.getString(regionNameID(offer)) : offer.getName(r);
            boolean owned = app.getMapAccess().hasAccess(offer);
            String price = app.getPurchaseManager().getStoreDetailsManager().getPrice(PurchaseManager.productIDOfMap(offer));
            // Owned wins over price. An unowned offer whose price is not yet known shows the
            // price-unavailable text.
            String subtitle = owned ? r.getString(R.string.mapBuy_owned) : price != null ? price : r.getString(R.string.mapBuy_priceUnavailable);
            // For example, "Subscription: " followed by the price, or by the owned text for a
            // current subscriber.
            if (offer.hasSubscriptionBuyPossibility()) subtitle = r.getString(R.string.mapBuy_subscription) + ": " + subtitle;
            // The button reads open when owned, subscribe for a subscription map, else buy.
            String button = r.getString(owned ? R.string.mapBuy_open : offer.hasSubscriptionBuyPossibility() ? R.string.mapBuy_subscribe : R.string.mapBuy_buy);
            rows.add(new TitleSubTitleButtonRow(title, subtitle, button, this, id));
        }
        adapter.notifyDataSetChanged();
    }

    /** The region sub maps of a region-buy map, else the map that is sold (the main map of a variant). */
    private FList<MapID> offers() {
        FList<MapID> offers = new FList<>();
        MapID mapID = parameters.mapID;
        // For a map without region buying, connectedMaps is searched for a main map whose set
        // contains it. If one is found, that main map is offered instead; if several match, the
        // last one iterated wins. If none match, the map itself is offered.
        if (!mapID.hasRegionBuyPossibility()) {
            for (MapID mainMapID : MapSets.connectedMaps.keySet()) {
                if (MapSets.connectedMaps.get(mainMapID).contains(mapID)) mapID = mainMapID;
            }
            offers.add(mapID);
            return offers;
        }
        offers.addAll(MapSelector.getMapWithID(mapID).getSubMapIDs());
        // Name order is used when asked for, or when there is no position to measure from.
        if (parameters.order == MapBuyActivityOrder.BY_NAME || parameters.positionsWGS.isEmpty()) {
            return offers.fsort(Comparator.comparing(offer -> r.getString(regionNameID(offer))));
        }
        // Only the first position counts, even when waypoints give several.
        DBPoint position = parameters.positionsWGS.getFirst();
        return offers.fsort(Comparator.comparingDouble(offer -> {
            BaseMapDescription map = MapSelector.getMapWithID(offer);
            // Regions covering the position get distance 0 and so sort before all others. The rest
            // are ranked by distance from the position to the region's default screenshot
            // position.
            return map.coversWGS(position) ? 0 : Distance.wgs(position, map.defaultScreenshotPosition);
        }));
    }

    /** The name of a region sub map (its map name is the country's). */
    public static int regionNameID(MapID mapID) {
        // Any MapID not listed here, including ones that are not region maps, gets the
        // region_DE_BKG string.
        switch (mapID) {
            case DE_NW_TOPO: return R.string.region_DE_NW;
            case DE_NS_TOPO: return R.string.region_DE_NS;
            case DE_RP_TOPO: return R.string.region_DE_RP;
            case DE_BY_TOPO: return R.string.region_DE_BY;
            case DE_TH_TOPO: return R.string.region_DE_TH;
            default: return R.string.region_DE_BKG;
        }
    }

    @Override
    public void didPressButton(TableRow row) {
        // Reverses the ordinal + 1 id given in didChangeAccess.
        MapID offer = MapID.values()[(int) row.getID() - 1];
        if (offer.hasTileBuyPossibility()) {
            BaseLayerManager baseLayerManager = app.getMapViewManager().getBaseLayerManager();
            baseLayerManager.changeMap(offer);
            // The map switches to the offered map, centres on the first given position, and turns
            // on tile selection. The screen then closes so the user picks tiles on the map.
            if (!parameters.positionsWGS.isEmpty()) baseLayerManager.getMapView().setWGSCenter(parameters.positionsWGS.getFirst());
            baseLayerManager.getTilePurchaseLayerManager().setActive(true);
            finish();
        } else if (app.getMapAccess().hasAccess(offer)) {
            // openMap shows parameters.mapID, the map the screen was started with, not necessarily
            // the offer pressed.
            openMap();
        } else {
            // The outcome arrives through accessListener, not as a return value here.
            app.getPurchaseManager().getPurchaseInitiator().initiatePurchaseOfMap(offer, this);
        }
    }

    /** Makes the map the base map, on the routes or the first position given, and closes. */
    private void openMap() {
        MapViewManager mapViewManager = app.getMapViewManager();
        mapViewManager.getBaseLayerManager().changeMap(parameters.mapID);
        // Routes take priority: with route LIDs given, the positions are not used for centring.
        if (!parameters.routeLIDs.isEmpty()) {
            mapViewManager.getRouteManager().zoomToRoutesWithLIDs(parameters.routeLIDs);
        } else if (!parameters.positionsWGS.isEmpty()) {
            mapViewManager.getBaseLayerManager().getMapView().setWGSCenter(parameters.positionsWGS.getFirst());
        }
        finish();
    }
}
