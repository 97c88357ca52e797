/*
 * Lists the world and detailed maps in two sections: maps covering the own position or the given
 * map centre, and the others. The positions arrive as intent extras and are read once in onCreate.
 * Every onResume rebuilds the rows from current map access. Tapping a row or its Offers button
 * either switches the base map or opens MapBuyActivity with the same positions, so that screen can
 * order regions by them.
 */
package nl.teltevex.topogps.purchase.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.Comparator;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapDescription;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.table.ButtonRowListener;
import nl.teltevex.topogps.table.SectionHeaderRow;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.table.TitleSubTitleButtonRow;
import nl.teltevex.topogps.table.TitleSubTitleRow;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The maps, those covering the position or the map centre first, each marked available or not
 * owned. Choosing an available map makes it the base map; a map not owned opens its offers, as
 * does the Offers button of a map sold by the tile or by region.
 */
public class MapSelectorActivity extends TableRowActivity implements ButtonRowListener {
    private static final String POSITION_KEY = "positionWGS", CENTER_KEY = "centerWGS";

    /**
     * Holds the own position first, then the centre, each only when it was passed; its first
     * element is what MapBuyActivity orders regions by.
     */
    private final FList<DBPoint> positionsWGS = new FList<>();

    /** positionWGS (the own position) may be null. */
    public static void start(Activity activity, DBPoint positionWGS, DBPoint centerWGS) {
        Intent intent = new Intent(activity, MapSelectorActivity.class);
        // Each point travels as a two-element array of x then y, read back by index in onCreate.
        if (positionWGS != null) intent.putExtra(POSITION_KEY, new double[]{positionWGS.x, positionWGS.y});
        if (centerWGS != null) intent.putExtra(CENTER_KEY, new double[]{centerWGS.x, centerWGS.y});
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mapSelector_title);
        for (String key : new String[]{POSITION_KEY, CENTER_KEY}) {
            double[] latLon = getIntent().getDoubleArrayExtra(key);
            if (latLon != null) positionsWGS.add(new DBPoint(latLon[0], latLon[1]));
        }
    }

    /** Rebuilt on every return, as a purchase may have changed what is available. */
    @Override
    protected void onResume() {
        super.onResume();
        FList<MapID> here = new FList<>(), other = new FList<>();
        for (MapID mapID : MapID.values()) {
            // Only world and detailed maps are listed; every other MapID is skipped.
            if (!mapID.isWorldMap() && !mapID.isDetailedMap()) continue;
            BaseMapDescription map = MapSelector.getMapWithID(mapID);
            // World maps always land in the other section. A map belongs in the first section when
            // it covers at least one of the positions; with no positions, every map lands in the
            // other section.
            boolean covers = !mapID.isWorldMap() && positionsWGS.filter(map::coversWGS).size() > 0;
            (covers ? here : other).add(mapID);
        }
        rows.clear();
        // addSection leaves out a section with no maps, header included.
        addSection(R.string.mapSelector_mapsHere, here);
        addSection(R.string.mapSelector_otherMaps, other);
        adapter.notifyDataSetChanged();
    }

    private void addSection(int titleID, FList<MapID> mapIDs) {
        if (mapIDs.isEmpty()) return;
        rows.add(new SectionHeaderRow(r.getString(titleID)));
        // Sorted by the localised name within each section.
        for (MapID mapID : mapIDs.fsort(Comparator.comparing(mapID -> mapID.getName(r)))) {
            String subtitle = r.getString(app.getMapAccess().hasAccess(mapID) ? R.string.mapSelector_owned : R.string.mapSelector_notOwned);
            // Maps sold by the tile or by region get an Offers button, so their offers stay
            // reachable even when owned; tapping the row itself still switches to an owned map.
            if (mapID.hasTileBuyPossibility() || mapID.hasRegionBuyPossibility()) {
                // Row ids are ordinal + 1, the same scheme MapBuyActivity uses; onListItemClick
                // subtracts the 1.
                rows.add(new TitleSubTitleButtonRow(mapID.getName(r), subtitle, r.getString(R.string.dashboard_offers), this, mapID.ordinal() + 1));
            } else {
                rows.add(new TitleSubTitleRow(mapID.getName(r), subtitle, mapID.ordinal() + 1));
            }
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Ids below 1 name no map, so such taps do nothing.
        if (id < 1) return;
        MapID mapID = MapID.values()[(int) id - 1];
        // An owned map becomes the base map and the screen closes. An unowned one opens its
        // offers, and the list is rebuilt by onResume on return.
        if (app.getMapAccess().hasAccess(mapID)) {
            app.getMapViewManager().getBaseLayerManager().changeMap(mapID);
            finish();
        } else {
            startOffers(mapID);
        }
    }

    @Override
    public void didPressButton(TableRow row) {
        startOffers(MapID.values()[(int) row.getID() - 1]);
    }

    private void startOffers(MapID mapID) {
        // A new list is given, so waypoints or changes made for the offers screen cannot reach
        // this screen's positions. The default NEAREST_FIRST order applies.
        MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, new FList<>(positionsWGS));
        startActivity(parameters.createIntentFromContext(this));
    }
}
