/*
 * Builds absolute URLs for a route's files on the app server from its uid; for example, uid 42
 * gives the base URL followed by /routes/42.gpx or /routes/42.json.
 */
package nl.teltevex.topogps.route.routeimport;

import java.net.MalformedURLException;
import java.net.URL;

import nl.teltevex.topogps.misc.AppServer;

/**
 * URLs of the routes on the app's route server: a route's GPX and its metadata (JSON) by uid.
 */
public class ImportURLBuilder {

    public static URL makeRouteURLWithUID(int uid) {
        return makeURL("/routes/" + uid + ".gpx");
    }

    public static URL makeRouteMetaDataURLWithUID(int uid) {
        return makeURL("/routes/" + uid + ".json");
    }

    private static URL makeURL(String path) {
        try {
            return new URL(AppServer.getBaseURL() + path);
        } catch (MalformedURLException e) {
            // A malformed URL is rethrown unchecked, so callers need no MalformedURLException
            // handling.
            throw new IllegalStateException(e);
        }
    }
}
