/*
 * Turns web links to the app's site into navigation inside the app. The static canHandleIntent
 * filters cheaply on action, scheme and host. processIntent then runs on an instance tied to a
 * MapViewManager: it reads the path and either opens route details or centres the map.
 */
package nl.teltevex.topogps.misc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.route.routeimport.toporoutedetails.TopoRouteDetailsActivityParameters;
import nl.teltevex.topogps.tools.GeoUriIntentProcessor;

/**
 * Opens links to the app's website (the host of AppServer's address, or of its default address):
 * a route link, /route/UID, shows that route of the route server; a map link, /map?lat=..&lon=..,
 * centres the map on the position, on the best map for it.
 */
public class WebsiteIntentProcessor {
    /**
     * Accepted alongside the host of AppServer's current base URL, so both hosts open in the app.
     */
    static final String DEFAULT_HOST = "www.maps-app.example";

    private final MapViewManager mapViewManager;

    public WebsiteIntentProcessor(MapViewManager mapViewManager) {
        this.mapViewManager = mapViewManager;
    }

    public static boolean canHandleIntent(Intent intent) {
        Uri uri = intent.getData();
        // Only VIEW intents whose URI has a host qualify; the scheme must be http or https, in any
        // letter case.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || uri == null || uri.getHost() == null) return false;
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) return false;
        return uri.getHost().equalsIgnoreCase(DEFAULT_HOST) || uri.getHost().equalsIgnoreCase(Uri.parse(AppServer.getBaseURL()).getHost());
    }

    /** False for a link that is neither a route link nor a map link with a valid position. */
    public boolean processIntent(Intent intent, Activity activity) {
        // Expects an intent that canHandleIntent accepted, so the data URI is present.
        Uri uri = intent.getData();
        List<String> path = uri.getPathSegments();
        try {
            if (path.size() == 2 && path.get(0).equals("route")) {
                // A non-numeric id or one outside int range, as in /route/abc, throws
                // NumberFormatException, which the catch below turns into false.
                TopoRouteDetailsActivityParameters.startWithUID(activity, Integer.parseInt(path.get(1)));
                return true;
            }
            if (path.size() == 1 && path.get(0).equals("map")) {
                // A missing lat or lon reaches parseDouble as null and throws
                // NullPointerException, also caught; e.g. /map?lat=52.1&lon=5.2 centres on 52.1,
                // 5.2.
                DBPoint positionWGS = new DBPoint(Double.parseDouble(uri.getQueryParameter("lat")), Double.parseDouble(uri.getQueryParameter("lon")));
                if (!WGSPoint.isValid(positionWGS)) return false;
                GeoUriIntentProcessor.centerMap(mapViewManager, positionWGS);
                return true;
            }
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
        // Any other path, such as /route/1/extra or the bare host, is not handled.
        return false;
    }
}
