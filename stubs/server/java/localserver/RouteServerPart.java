package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Route server part of the local server: GET /routes/UID.gpx gives the route's GPX and
 * /routes/UID.json its metadata, read from the files routes/UID.gpx and routes/UID.json in the
 * data folder; 404 when there is no such file.
 */
class RouteServerPart implements HttpHandler {

    private static final Pattern ROUTE = Pattern.compile("/routes/(\\d+)\\.(gpx|json)");

    private final File routesDir;

    RouteServerPart(File dataDir) {
        routesDir = new File(dataDir, "routes");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = ROUTE.matcher(exchange.getRequestURI().getPath());
        File file = m.matches() ? new File(routesDir, m.group(1) + "." + m.group(2)) : null;
        if (file == null || !file.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = m.group(2).equals("gpx") ? "application/gpx+xml" : "application/json";
        LocalServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }
}
