/*
 * Query values are URL-decoded, and a repeated name keeps its last value; a missing h also gets
 * 403. For upstream statuses of 400 and above, the body is read from the error stream and is empty
 * when that stream is null. A missing content type becomes application/octet-stream, and an I/O
 * failure gives 502 with the exception text.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Download proxy part of the local server: GET /routes/dl.php?url=URL&s=SALT&h=HASH fetches the
 * http(s) URL and passes on its answer, when HASH is the hex SHA-1 of
 * "SECRET_PART_1" + URL + "SECRET_PART_2" + SALT + "SECRET_PART_3", as the app signs it; else 403.
 */
class DownloadProxyServerPart implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        String url = query.get("url");
        String salt = query.get("s");
        if (url == null || salt == null || !url.matches("https?://.*")
                || !sha1("SECRET_PART_1" + url + "SECRET_PART_2" + salt + "SECRET_PART_3").equals(query.get("h"))) {
            LocalServer.send(exchange, 403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            String type = connection.getContentType();
            LocalServer.send(exchange, status, type == null ? "application/octet-stream" : type, body);
        } catch (IOException e) {
            LocalServer.send(exchange, 502, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
