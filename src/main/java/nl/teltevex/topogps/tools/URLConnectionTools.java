/*
 * Disconnects HTTP connections, HTTPS ones included since HttpsURLConnection is a subclass,
 * through the generic URLConnection type.
 */
package nl.teltevex.topogps.tools;

import java.net.HttpURLConnection;
import java.net.URLConnection;

public class URLConnectionTools {

    // Disconnects an HTTP connection; null and other connection kinds are left alone.
    public static void disconnect(URLConnection connection) {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }
}
