/*
 * Carries the map buy screen's inputs across an Intent and back. The starters in MapBuyActivity
 * build an instance, optionally add routes or waypoints, and call createIntentFromContext. That
 * method flattens positions into parallel latitude and longitude arrays and route LIDs into an int
 * array. fromIntent reverses this in MapBuyActivity.onCreate, filling defaults for anything
 * missing.
 */
package nl.teltevex.topogps.purchase.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * What the map buy screen opens with: the map, the WGS positions it orders the offers by and
 * shows after a purchase, the routes it zooms to after a purchase, and the order of the offers.
 */
public class MapBuyActivityParameters {
    private static final String MAP_ID_KEY = "mapID", ORDER_KEY = "order", LATITUDES_KEY = "latitudes",
            LONGITUDES_KEY = "longitudes", ROUTE_LIDS_KEY = "routeLIDs";

    /**
     * Required by both the activity and the intent; fromIntent falls back to App.getDefaultMapID()
     * when the extra is absent.
     */
    public final MapID mapID;
    public final FList<DBPoint> positionsWGS;
    public final FList<Integer> routeLIDs = new FList<>();
    public MapBuyActivity.MapBuyActivityOrder order = MapBuyActivity.MapBuyActivityOrder.NEAREST_FIRST;

    public MapBuyActivityParameters(MapID mapID, FList<DBPoint> positionsWGS) {
        this.mapID = mapID;
        // The given list itself is stored, not copied, so addWaypoints appends to the caller's
        // list.
        this.positionsWGS = positionsWGS;
    }

    public void addRoutesWithLIDs(FList<Integer> routeLIDs) {
        this.routeLIDs.addAll(routeLIDs);
    }

    public void addWaypoints(FList<Waypoint> waypoints) {
        // Waypoints without a WGS position are skipped.
        for (Waypoint waypoint : waypoints) positionsWGS.addIfNotNull(waypoint.getPositionWGS());
    }

    /** From another context than an activity the screen opens in a new task. */
    public Intent createIntentFromContext(Context context) {
        Intent intent = new Intent(context, MapBuyActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each DBPoint is split as x to latitude and y to longitude; fromIntent rebuilds the
        // points in the same index order.
        double[] latitudes = new double[positionsWGS.size()], longitudes = new double[positionsWGS.size()];
        for (int i = 0; i < positionsWGS.size(); i++) {
            latitudes[i] = positionsWGS.get(i).x;
            longitudes[i] = positionsWGS.get(i).y;
        }
        int[] lids = new int[routeLIDs.size()];
        for (int i = 0; i < lids.length; i++) lids[i] = routeLIDs.get(i);
        // The map travels as its raw int value and the order as its enum name; empty arrays are
        // written even when there are no positions or routes.
        return intent.putExtra(MAP_ID_KEY, mapID.getRawValue()).putExtra(ORDER_KEY, order.name())
                .putExtra(LATITUDES_KEY, latitudes).putExtra(LONGITUDES_KEY, longitudes).putExtra(ROUTE_LIDS_KEY, lids);
    }

    static MapBuyActivityParameters fromIntent(Intent intent) {
        FList<DBPoint> positions = new FList<>();
        double[] latitudes = intent.getDoubleArrayExtra(LATITUDES_KEY), longitudes = intent.getDoubleArrayExtra(LONGITUDES_KEY);
        // Pairs up only to the shorter array's length. If either array is missing, the list stays
        // empty.
        for (int i = 0; latitudes != null && longitudes != null && i < Math.min(latitudes.length, longitudes.length); i++) {
            positions.add(new DBPoint(latitudes[i], longitudes[i]));
        }
        MapBuyActivityParameters parameters = new MapBuyActivityParameters(
                MapID.createWithInt(intent.getIntExtra(MAP_ID_KEY, -1), App.getDefaultMapID()), positions);
        int[] lids = intent.getIntArrayExtra(ROUTE_LIDS_KEY);
        for (int i = 0; lids != null && i < lids.length; i++) parameters.routeLIDs.add(lids[i]);
        String order = intent.getStringExtra(ORDER_KEY);
        // The name written by createIntentFromContext is turned back with valueOf; without the
        // extra, NEAREST_FIRST stays.
        if (order != null) parameters.order = MapBuyActivity.MapBuyActivityOrder.valueOf(order);
        return parameters;
    }
}
