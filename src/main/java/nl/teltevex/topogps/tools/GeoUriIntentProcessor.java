/*
 * Reads the q parameter and the point part of a geo: intent. Text that is not a point is stored as
 * a position search query, and that activity is opened. A point switches to the best map, centres
 * the map on it and shows one search waypoint, which replaces the waypoint from the previous
 * intent. The instance holds the activity until destroy() and keeps the marked waypoint between
 * calls.
 */
package nl.teltevex.topogps.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.positionsearch.PositionSearchActivity;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * Opens geo: URIs (RFC 5870 and the common query forms): "geo:lat,lon", "geo:lat,lon?z=..",
 * "geo:0,0?q=lat,lon(label)" centre the map on the point, on the best map for it, and mark it;
 * "geo:0,0?q=some address" opens the position search with the address.
 */
public class GeoUriIntentProcessor {
    private static final String NUMBER = "(-?\\d+(?:\\.\\d+)?)";
    /**
     * Groups 1 and 2 are the two numbers. Any further ',alt' or ';param' text up to a parenthesis
     * is skipped, and group 3 is an optional label: '52.1,5.2;u=35(Home)' gives 52.1, 5.2 and
     * Home.
     */
    private static final Pattern POINT = Pattern.compile("^\\s*" + NUMBER + "\\s*,\\s*" + NUMBER + "(?:\\s*[,;][^(]*)?\\s*(?:\\((.*)\\))?\\s*$");

    private final MapViewManager mapViewManager;
    private Activity activity;
    /** The point marked by the last geo: URI, taken off the map by the next. */
    private Waypoint markedWaypoint = null;

    public GeoUriIntentProcessor(MapViewManager mapViewManager, Activity activity) {
        this.mapViewManager = mapViewManager;
        this.activity = activity;
    }

    public static boolean canHandleIntent(Intent intent) {
        // The scheme is compared without regard to case, and a missing data URI is rejected before
        // its scheme is read.
        return Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null && "geo".equalsIgnoreCase(intent.getData().getScheme());
    }

    /** False when the URI holds neither a valid point nor a query. */
    public boolean processIntent(Intent intent, Activity activity) {
        // After destroy() every intent is refused.
        if (this.activity == null) return false;
        String ssp = intent.getData().getEncodedSchemeSpecificPart();
        int queryStart = ssp.indexOf('?');
        String query = null;
        // The encoded part is split on & before decoding, so escaped ampersands inside q stay in
        // its value; when q occurs twice, the last one wins.
        for (String parameter : queryStart < 0 ? new String[0] : ssp.substring(queryStart + 1).split("&")) {
            // '+' becomes a space before Uri.decode, so an encoded %2B still decodes to a plus
            // sign.
            if (parameter.startsWith("q=")) query = Uri.decode(parameter.substring(2).replace('+', ' '));
        }
        // When q is present, it is the text matched; otherwise the text before '?' is.
        // 'geo:52.1,5.2?z=14' matches '52.1,5.2', and a bare 'geo:0,0' marks the point 0,0 itself.
        Matcher point = POINT.matcher(query != null ? query : queryStart < 0 ? ssp : ssp.substring(0, queryStart));
        if (!point.matches()) {
            if (query == null || query.trim().isEmpty()) return false;
            TopoGPSApp.getInstance(activity).getPreferences().setPositionSearchQuery(query.trim());
            ActivityTools.start(PositionSearchActivity.class, activity);
            return true;
        }
        DBPoint positionWGS = new DBPoint(Double.parseDouble(point.group(1)), Double.parseDouble(point.group(2)));
        // Validity is checked before the old mark is removed, so an invalid point leaves the map
        // as it was.
        if (!WGSPoint.isValid(positionWGS)) return false;
        if (markedWaypoint != null) mapViewManager.getWaypointManager().removeWaypoint(markedWaypoint, false);
        markedWaypoint = new Waypoint(positionWGS);
        markedWaypoint.waypointType = WaypointType.SEARCH;
        String label = point.group(3);
        markedWaypoint.setTitle(label != null && !label.trim().isEmpty() ? label.trim() : DisplayCoordinates.formatDecimal(positionWGS));
        centerMap(mapViewManager, positionWGS);
        mapViewManager.getWaypointManager().addWaypoint(markedWaypoint, true);
        return true;
    }

    /** Centres the map on the point, on the best map for it that may be opened. */
    public static void centerMap(MapViewManager mapViewManager, DBPoint positionWGS) {
        mapViewManager.getBaseLayerManager().changeToBestMap(positionWGS);
        mapViewManager.getBaseLayerManager().getMapView().setWGSCenter(positionWGS, false);
    }

    public void destroy() {
        activity = null;
    }
}
