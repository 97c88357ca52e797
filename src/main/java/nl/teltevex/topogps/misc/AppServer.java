/*
 * Holds one process-wide override of the server base address. Callers build every server URL from
 * getBaseURL, so a single setBaseURL call redirects all of them.
 */
package nl.teltevex.topogps.misc;

/** The base address of the app's own servers; every URL to them starts from getBaseURL(). */
public final class AppServer {
    private static final String DEFAULT_URL = "https://www.maps-app.example";
    /**
     * volatile, so a value set on one thread is seen by getBaseURL on another. Null means unset,
     * so setBaseURL(null) falls back to the property or the default.
     */
    private static volatile String baseURL;

    private AppServer() {
    }

    /** Base URL without trailing slash: the one set, else system property "app.server.url", else the default. */
    public static String getBaseURL() {
        String url = baseURL;
        if (url == null) {
            url = System.getProperty("app.server.url", DEFAULT_URL);
        }
        return stripSlash(url);
    }

    public static void setBaseURL(String url) {
        baseURL = url == null ? null : stripSlash(url);
    }

    private static String stripSlash(String url) {
        // Removes every trailing slash, not just the last one.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
