package localserver;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's own servers (JDK only), on a free loopback port. Parts:
 * - tiles: GET /tiles/MAPID/level/col/row.png gives a 256 x 256 placeholder PNG, a solid colour
 *   per map with a darker border.
 * - routes: GET /routes/UID.gpx and /routes/UID.json, a route's GPX and metadata (RouteServerPart).
 * - download proxy: GET /routes/dl.php?url=..&s=..&h=.. checks the signature, then fetches url (DownloadProxyServerPart).
 * - map usage: POST /mapusage/register registers a map's downloaded tiles (MapUsageServerPart).
 * - layer data: GET /layerdata/versions and /layerdata/LAYERID.json, app-layer networks (LayerDataServerPart).
 */
public class LocalServer {

    private static final Pattern TILE = Pattern.compile("/tiles/([A-Z0-9_]+)/(\\d+)/(-?\\d+)/(-?\\d+)\\.png");
    private static final int TILE_SIZE = 256, BORDER = 4;

    private final HttpServer server;
    private final File dataDir;
    private final List<String> requestedPaths = new ArrayList<>();

    private LocalServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        Filter log = Filter.beforeHandler("log", this::log);
        server.createContext("/tiles/", this::tile).getFilters().add(log);
        server.createContext("/mapusage/", new MapUsageServerPart(dataDir)).getFilters().add(log);
        server.createContext("/routes/", new RouteServerPart(dataDir)).getFilters().add(log);
        server.createContext("/routes/dl.php", new DownloadProxyServerPart()).getFilters().add(log);
        server.createContext("/layerdata/", new LayerDataServerPart(dataDir)).getFilters().add(log);
    }

    public static LocalServer start(File dataDir) throws IOException {
        LocalServer localServer = new LocalServer(dataDir);
        localServer.server.start();
        return localServer;
    }

    public String getBaseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    public void stop() {
        server.stop(0);
    }

    /** The paths of all requests served so far, oldest first. */
    public synchronized List<String> getRequestedPaths() {
        return new ArrayList<>(requestedPaths);
    }

    private synchronized void log(HttpExchange exchange) {
        requestedPaths.add(exchange.getRequestURI().getPath());
    }

    private void tile(HttpExchange exchange) throws IOException {
        Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) {
            send(exchange, 404, "text/plain", "no such tile".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Color fill = new Color(tileFillColor(m.group(1)));
        send(exchange, 200, "image/png", placeholderPNG(fill, fill.darker().darker()));
    }

    /** The RGB fill of the map's placeholder tiles (opaque ARGB), one hue per map. */
    public static int tileFillColor(String mapID) {
        return Color.HSBtoRGB((mapID.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An RGB PNG of one colour with a border of another, encoded with java.util.zip. */
    static byte[] placeholderPNG(Color fill, Color border) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < TILE_SIZE; y++) {
                deflater.write(0);
                for (int x = 0; x < TILE_SIZE; x++) {
                    boolean edge = x < BORDER || y < BORDER || x >= TILE_SIZE - BORDER || y >= TILE_SIZE - BORDER;
                    Color c = edge ? border : fill;
                    deflater.write(new byte[]{(byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue()});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(TILE_SIZE).putInt(TILE_SIZE).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
