package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Map-usage part of the local server: POST /mapusage/register takes the app's usage text (lines
 * "map", "purchaseToken", "block KEY W0..W7" in hexadecimal ...), counts the tiles of its blocks and
 * appends "MAP TOKEN COUNT" to mapusage/registrations.txt in the data folder; 200 "registered
 * COUNT". A request without map or purchase token, or with a malformed block, gets 400.
 */
class MapUsageServerPart implements HttpHandler {

    private final File registrations;

    MapUsageServerPart(File dataDir) {
        registrations = new File(dataDir, "mapusage/registrations.txt");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/mapusage/register")) {
            LocalServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String map = "", token = "";
        int count = 0;
        try {
            for (String line : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] parts = line.trim().split(" ");
                if (parts[0].equals("map") && parts.length == 2) map = parts[1];
                if (parts[0].equals("purchaseToken") && parts.length == 2) token = parts[1];
                if (parts[0].equals("block")) {
                    if (parts.length != 10) throw new NumberFormatException(line);
                    for (int w = 2; w < 10; w++) count += Integer.bitCount(Integer.parseUnsignedInt(parts[w], 16));
                }
            }
        } catch (NumberFormatException e) {
            map = "";
        }
        if (map.isEmpty() || token.isEmpty()) {
            LocalServer.send(exchange, 400, "text/plain", "bad registration".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            registrations.getParentFile().mkdirs();
            Files.write(registrations.toPath(), (map + " " + token + " " + count + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        LocalServer.send(exchange, 200, "text/plain", ("registered " + count).getBytes(StandardCharsets.UTF_8));
    }
}
