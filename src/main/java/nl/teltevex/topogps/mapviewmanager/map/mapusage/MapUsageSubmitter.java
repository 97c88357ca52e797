/*
 * Builds the request body on the calling thread from the two tables and the purchase. It then
 * posts the body on a new thread named map-usage and passes the success flag to the performer on
 * the activity's UI thread. Nothing here clears or saves the tables; what follows from the result
 * is up to the performer.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapusage;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import nl.teltevex.topogps.misc.AppServer;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.tools.functional.Performer;

/**
 * Sends a map's new tiles with the subscription purchase to the server's map-usage part, off the
 * main thread, and reports on the main thread whether the server registered them. The body is
 * text: lines "map", "baseLevel", "purchaseToken", "purchase" (the purchase JSON), "downloaded"
 * (count), then "block KEY W0 .. W7" per block of the to-be-registered table (hexadecimal).
 */
public class MapUsageSubmitter {

    public void submit(Activity activity, BoughtTable toBeRegisteredTable, BoughtTable downloadedTable, Purchase subscriptionPurchase,
                       Performer<Boolean> resultPerformer) {
        StringBuilder body = new StringBuilder();
        // Newlines in the purchase JSON become spaces, so that the JSON stays on its one line of
        // the line-based body.
        body.append("map ").append(toBeRegisteredTable.getMapID().name()).append('\n')
                .append("baseLevel ").append(toBeRegisteredTable.getBaseLevel()).append('\n')
                .append("purchaseToken ").append(subscriptionPurchase.getPurchaseToken()).append('\n')
                .append("purchase ").append(subscriptionPurchase.getOriginalJson().replace('\n', ' ')).append('\n')
                .append("downloaded ").append(downloadedTable.numberOfSwitchedOnTiles()).append('\n');
        // Each table entry becomes one block line with its key and words in lowercase hexadecimal:
        // key 26 with words 255 and 0 gives "block 1a ff 0".
        for (Map.Entry<Integer, ArrayList<Integer>> block : toBeRegisteredTable.getTable().entrySet()) {
            body.append("block ").append(Integer.toHexString(block.getKey()));
            for (int word : block.getValue()) body.append(' ').append(Integer.toHexString(word));
            body.append('\n');
        }
        String url = AppServer.getBaseURL() + "/mapusage/register";
        // The builder is complete before the thread starts, so the request always carries the
        // tables as they were at this call.
        new Thread(() -> {
            boolean result = post(url, body.toString().getBytes(StandardCharsets.UTF_8));
            // The performer runs on the UI thread, so it may touch views; it also runs when the
            // post failed.
            activity.runOnUiThread(() -> resultPerformer.perform(result));
        }, "map-usage").start();
    }

    /**
     * Only HTTP 200 counts as success. Any exception, including a connect or read that takes
     * longer than 15 seconds, yields false.
     */
    private static boolean post(String url, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // Closing the stream finishes the body before the response code is requested.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            try {
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
