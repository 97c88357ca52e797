/*
 * Builds a closed square track around the default map's screenshot position and saves it through a
 * RouteCache. It then adds the new route's LID to the route LIDs the map shows. A preference flag
 * makes every later call return at once.
 */
package nl.teltevex.topogps.database;

import android.content.Context;

import java.util.Date;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Once per install: saves an example route (a loop of about 1.5 km around the default map's default
 * position) in the route root folder and puts it on the map.
 */
public class DefaultRouteCreator {
    static final String KEY_DID_CREATE = "didCreateDefaultRoutes";

    public static void createDefaultRoutesIfNecessary(Preferences preferences, Context context) {
        if (preferences.getInt(KEY_DID_CREATE) != 0) return;
        // The flag is set before saving, so a save that fails is not tried again on a later call.
        preferences.setInt(KEY_DID_CREATE, 1);
        DBPoint center = MapSelector.getMapWithID(App.getDefaultMapID()).defaultScreenshotPosition;
        // 0.0018 degrees of latitude is about 200 m. Dividing by the cosine of the latitude in
        // center.x widens dLon so that all sides have the same length: at 60 degrees, dLon is
        // 0.0036.
        double dLat = 0.0018, dLon = dLat / Math.cos(Math.toRadians(center.x));
        Route route = new Route();
        route.setTitle(context.getString(R.string.default_routeTitle));
        route.setCreationDate(new Date());
        route.getTracks().startTrack();
        // The last corner repeats the first to close the loop.
        int[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}, {-1, -1}};
        for (int[] corner : corners) {
            route.getTracks().addTrackPoint(new RouteItem(center.x + corner[0] * dLat, center.y + corner[1] * dLon));
        }
        route.setMetadataTrackInfo();
        RouteCache cache = new RouteCache(context);
        try {
            if (!cache.saveItem(route)) return;
        } finally {
            cache.close();
        }
        FList<Integer> LIDs = preferences.getLIDs(TopoGPSApp.KEY_MAP_ROUTE_LIDS);
        LIDs.add(route.getLID());
        preferences.setLIDs(TopoGPSApp.KEY_MAP_ROUTE_LIDS, LIDs);
    }
}
