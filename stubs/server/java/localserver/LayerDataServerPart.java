/*
 * The versions list includes only files whose names match FILE and whose text holds a numeric
 * "version". It uses the first match and drops the .json suffix, so FOO.json with "version": 3
 * gives {"FOO":3}, and a missing folder gives {}.
 */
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
 * Layer-data part of the local server, from the files layerdata/LAYERID.json in the data folder
 * (an app layer's network: its "version", "nodes" and "lineStrings"): GET /layerdata/versions
 * gives {"LAYERID": version, ...} for them, and GET /layerdata/LAYERID.json one of them; 404 when
 * there is no such file.
 */
class LayerDataServerPart implements HttpHandler {

    private static final Pattern FILE = Pattern.compile("/layerdata/([A-Z_]+)\\.json");
    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*(\\d+)");

    private final File layerDataDir;

    LayerDataServerPart(File dataDir) {
        layerDataDir = new File(dataDir, "layerdata");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/layerdata/versions")) {
            StringBuilder json = new StringBuilder("{");
            File[] files = layerDataDir.listFiles((dir, name) -> FILE.matcher("/layerdata/" + name).matches());
            for (File file : files == null ? new File[0] : files) {
                Matcher version = VERSION.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                if (!version.find()) continue;
                if (json.length() > 1) json.append(',');
                json.append('"').append(file.getName(), 0, file.getName().length() - 5).append("\":").append(version.group(1));
            }
            LocalServer.send(exchange, 200, "application/json", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher m = FILE.matcher(path);
        File file = m.matches() ? new File(layerDataDir, m.group(1) + ".json") : null;
        if (file == null || !file.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", "no such layer data".getBytes(StandardCharsets.UTF_8));
            return;
        }
        LocalServer.send(exchange, 200, "application/json", Files.readAllBytes(file.toPath()));
    }
}
