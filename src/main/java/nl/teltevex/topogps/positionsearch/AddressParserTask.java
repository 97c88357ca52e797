/*
 * Turns a free-text address query into waypoints in run, which makes blocking network calls. run
 * checks for cancellation and an internet connection, then tries the platform Geocoder, first
 * inside the probable bounds and then unbounded. It falls back to the web geocoding service when
 * the Geocoder is absent, throws IOException or returns null. Each outcome is posted through the
 * Handler created at construction, and the listener current at delivery time receives it. cancel
 * may be called from another thread, but it is only checked at the start of run and after the
 * lookup.
 */
package nl.teltevex.topogps.positionsearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.waypoint.Waypoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressParserTask implements Runnable{

    private static final int GEOCODER_MAX_RESULTS = 10;

    private final String query;
    private final WGSBounds wgsBounds;
    private final Geocoder geocoder;
    private final NetworkConnection networkConnection;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper. That
     * thread must have one, and every callback runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Read only when a posted callback runs, so clearing it drops results that have not been
     * delivered yet.
     */
    private AddressCoordinateParserListener listener;
    /**
     * Accessed only through the synchronized getter and setter, so a cancel from another thread is
     * seen by run.
     */
    private boolean cancelled = false;

    public AddressParserTask(String query, WGSBounds probableBounds, Context context, NetworkConnection networkConnection){
        this.query=query;
        this.wgsBounds = probableBounds;
        this.networkConnection = networkConnection;
        geocoder = new Geocoder(context);
    }

    public void setListener(AddressCoordinateParserListener listener){
        this.listener = listener;
    }

    synchronized public boolean isCancelled(){
        return cancelled;
    }

    synchronized public void cancel(){
        cancelled = true;
    }

    @Override
    public void run() {
        if (isCancelled()){
            postCancelled();
            return;
        }
        if (!networkConnection.hasInternetConnection()){
            postError(AddressParserError.NO_INTERNET);
            return;
        }

        try {
            FList<Waypoint> result = null;
            if (Geocoder.isPresent()) {
                try {
                    result = geocode(query, wgsBounds);
                }catch(IOException e) {
                    // Ignore and try different approach
                    result = bruteForceGeocode(query);
                }
                // null from geocode means an unbounded lookup returned nothing usable, so the web
                // service is tried.
                if (result == null){
                    result = bruteForceGeocode(query);
                }
            } else {
                result = bruteForceGeocode(query);
            }
            // null from the fallback means the request or the read failed.
            if (result == null){
                postError(AddressParserError.UNKNOWN);
                return;
            }
            // A non-empty Geocoder result skips the fallback, but an empty one is reported
            // directly as no results.
            if (result.size() == 0){
                postError(AddressParserError.NO_RESULTS_FOUND);
                return;
            }
            // Rechecked after the slow lookups so a cancelled search does not report results. A
            // cancel after this point still delivers success.
            if (isCancelled()) {
                postCancelled();
                return;
            }
            postSuccess(result);
        }catch (Exception e){
            postError(AddressParserError.UNKNOWN);
        }

    }

    /**
     * This and the next two methods post to the handler thread; when no listener is set at run
     * time the outcome is silently dropped.
     */
    private void postError(final AddressParserError error){
        handler.post(() -> {
            AddressCoordinateParserListener listener = this.listener;
            if (listener == null){
                return;
            }
            listener.didFailParsing(query, error);
        });
    }

    private void postSuccess(final FList<Waypoint> waypoints){
        handler.post(() -> {
            AddressCoordinateParserListener listener = this.listener;
            if (listener == null){
                return;
            }
            listener.didParseSuccessfully(query, waypoints);
        });
    }

    private void postCancelled(){
        handler.post(() -> {
            AddressCoordinateParserListener listener = this.listener;
            if (listener == null) {
                return;
            }
            listener.didCancelParsing(query);
        });
    }

    private FList<Waypoint> geocode(final String query, final WGSBounds bounds) throws IOException {
        List<Address> hitAddress;
        // Geocoder throws IllegalArgumentException for invalid bounds. That case, and a null or
        // empty bounded result, retry without bounds. The null-bounds call never recurses.
        if (bounds != null){
            try{
                hitAddress = geocoder.getFromLocationName(query, GEOCODER_MAX_RESULTS, bounds.south_lat, bounds.west_lon, bounds.north_lat, bounds.east_lon);
            }catch(IllegalArgumentException e){
                return geocode(query, null);
            }
            if (hitAddress == null || hitAddress.size() == 0){
                return geocode(query, null);
            }
        } else{
            hitAddress = geocoder.getFromLocationName(query, GEOCODER_MAX_RESULTS);
        }
        // A null from the unbounded lookup is passed up so run switches to the web service.
        if (hitAddress == null){
            return null;
        }

        return AddressProcessor.processAddresses(hitAddress);
    }

    /**
     * Each entry's geometry.location lat and lng become a waypoint, titled with the long_name of
     * its first address component. Entries missing any of these are skipped without failing the
     * others.
     */
    private FList<Waypoint> bruteForceGeocode(final String query) throws Exception {
        TL.v(this,"Brute force geocoder: "+query);

        JSONObject location = getLocationInfo(query);
        if (location==null) {return null;}

        FList<Waypoint> result = new FList<>();

        // Throws JSONException when "results" is absent, for example when the body did not parse
        // and an empty object came back. run reports that as UNKNOWN.
        JSONArray resultsArray = (JSONArray) location.get("results");

        TL.v(this,"RESULTS: "+resultsArray.toString());

        if(resultsArray.length() > 0)
        {
            for(int i=0;i<resultsArray.length();i++) {
                try {
                    JSONObject location_entry = resultsArray.getJSONObject(i);
                    double lng = location_entry.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                    double lat = location_entry.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                    Waypoint w = new Waypoint(new DBPoint(lat, lng));
                    String title = location_entry.getJSONArray("address_components").getJSONObject(0).getString("long_name");
                    w.setTitle(title);
                    result.add(w);
                } catch (Exception e){
                    // Ignore.
                }
            }
        }

        return result;
    }




    /**
     * Fetches the geocoding JSON for the address over HTTPS. Returns null on any encoding, network
     * or read failure, and an empty JSONObject when the body is not valid JSON.
     */
    private JSONObject getLocationInfo(String address) {

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // URL-encoded so spaces and symbols in the query form a valid query-string value.
            String encodedAddress = URLEncoder.encode(address, "utf-8");

            URL url = new URL("https://maps.googleapis.com/maps/api/geocode/json?address=" +
                    encodedAddress);

            conn = (HttpURLConnection)url.openConnection();
            InputStream webStream = conn.getInputStream();

            BufferedReader in;

            // Both branches decode the stream as UTF-8; only the way the charset is named differs.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                in = new BufferedReader(new InputStreamReader(webStream, StandardCharsets.UTF_8));
            } else
            {
                in = new BufferedReader(new InputStreamReader(webStream, "UTF8"));
            }
            String line = "";

            while ((line= in.readLine()) != null) {
                // readLine strips line breaks, and the lines are joined without them, which JSON
                // parsing tolerates.
                jsonResults.append(line);
            }
            in.close();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on the success path and on the null-return path alike, so the connection is
            // always released.
            if (conn != null) conn.disconnect();
        }

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj = new JSONObject(jsonResults.toString());
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

}
