/*
 * Holds a route-server route summary, builds it from the server's JSON, fetches that JSON over
 * HTTP, and carries it between screens as a Parcelable. load builds the metadata URL with
 * ImportURLBuilder, checks for HTTP 200, parses the UTF-8 body and hands it to createFromJSON. The
 * fields are final and type is never null, because both the constructor and the parcel reader map
 * a missing or unknown type to UNKNOWN.
 */
package nl.teltevex.topogps.route.routeimport;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.route.RouteType;

/**
 * Summary of a route on the app's route server: uid, title, description, length, type and WGS
 * bounds. The server gives it as JSON: {"uid", "title", "description", "lengthInKM", "type"
 * (RouteType raw value), "south", "west", "north", "east"}; missing values are null / NaN.
 */
public class TopoRouteMetaData implements Parcelable {

    public final int uid;
    public final String title;
    public final String description;
    public final double lengthInKM;
    public final RouteType type;
    /** Null when unknown. */
    public final WGSBounds bounds;

    public TopoRouteMetaData(int uid, String title, String description, double lengthInKM, RouteType type, WGSBounds bounds) {
        this.uid = uid;
        this.title = title;
        this.description = description;
        this.lengthInKM = lengthInKM;
        // A null type becomes UNKNOWN, so callers can compare type without a null check.
        this.type = type == null ? RouteType.UNKNOWN : type;
        this.bounds = bounds;
    }

    /** Only the uid is known; the rest comes with the downloaded route. */
    public TopoRouteMetaData(int uid) {
        this(uid, null, null, Double.NaN, RouteType.UNKNOWN, null);
    }

    public static TopoRouteMetaData createFromJSON(JSONObject json) throws JSONException {
        WGSBounds bounds = null;
        // Bounds are built only when all four edges are present; any missing edge leaves them
        // null. uid is the only required key: getInt throws JSONException without it.
        if (json.has("south") && json.has("west") && json.has("north") && json.has("east")) {
            bounds = new WGSBounds(json.getDouble("south"), json.getDouble("west"), json.getDouble("north"), json.getDouble("east"));
        }
        // A missing type falls back to raw value 0, and a raw value that createWithRawValue does
        // not know falls back to UNKNOWN.
        return new TopoRouteMetaData(json.getInt("uid"), json.optString("title", null), json.optString("description", null),
                json.optDouble("lengthInKM", Double.NaN), RouteType.createWithRawValue(json.optInt("type", 0), RouteType.UNKNOWN), bounds);
    }

    /** Reads the metadata of the route with this uid from the route server; not on the main thread. */
    public static TopoRouteMetaData load(int uid) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) ImportURLBuilder.makeRouteMetaDataURLWithUID(uid).openConnection();
        // Both connecting and reading give up after 15 seconds, which reaches the caller as an
        // IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200 becomes an IOException carrying the uid and the status
            // code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Route " + uid + ": HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return createFromJSON(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        } finally {
            // The connection is closed in every case, including after an error status or a parse
            // failure.
            connection.disconnect();
        }
    }

    /** The centre of the bounds (lat, lon), or null. */
    public DBPoint getCenterWGS() {
        if (bounds == null) return null;
        // Takes the midpoint of the latitudes and of the longitudes: for bounds south 52.0, north
        // 52.2, west 4.0 and east 4.4, the centre is (52.1, 4.2).
        return new DBPoint((bounds.south_lat + bounds.north_lat) / 2, (bounds.west_lon + bounds.east_lon) / 2);
    }

    // ---- Parcelable

    protected TopoRouteMetaData(Parcel in) {
        // Reads in exactly the order writeToParcel writes: uid, title, description, length, raw
        // type, a bounds flag, then the four edges. Any change must be made on both sides.
        uid = in.readInt();
        title = in.readString();
        description = in.readString();
        lengthInKM = in.readDouble();
        type = RouteType.createWithRawValue(in.readInt(), RouteType.UNKNOWN);
        // Java evaluates arguments left to right, so the four reads fill south, west, north and
        // east in their written order; a flag of 0 means no bounds follow.
        bounds = in.readInt() == 1 ? new WGSBounds(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble()) : null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(uid);
        out.writeString(title);
        out.writeString(description);
        out.writeDouble(lengthInKM);
        out.writeInt(type.getRawValue());
        // The 1/0 flag tells the reader whether four doubles follow.
        out.writeInt(bounds == null ? 0 : 1);
        if (bounds != null) {
            out.writeDouble(bounds.south_lat);
            out.writeDouble(bounds.west_lon);
            out.writeDouble(bounds.north_lat);
            out.writeDouble(bounds.east_lon);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopoRouteMetaData> CREATOR = new Creator<TopoRouteMetaData>() {
        @Override
        public TopoRouteMetaData createFromParcel(Parcel in) {
            return new TopoRouteMetaData(in);
        }

        @Override
        public TopoRouteMetaData[] newArray(int size) {
            return new TopoRouteMetaData[size];
        }
    };
}
