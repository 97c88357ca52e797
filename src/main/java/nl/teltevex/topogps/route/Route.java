/*
 * Holds a route's tracks, waypoints and descriptive metadata, and moves it between components as a
 * Parcel. The parcel layout is a fixed sequence written by writeToParcel and read back field for
 * field by the Parcel constructor. That layout is the FolderItem part, the metadata, optional
 * bounds behind a presence flag, the waypoints, then each track with its point count and six
 * values per point. Any field added to one side must be added at the same position on the other.
 * Length and bounds are cached values that only setMetadataTrackInfo, setLength and setWGSBounds
 * change.
 */
package nl.teltevex.topogps.route;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A route (or a route folder): tracks, waypoints and the metadata GPX files carry. The length (km)
 * and the WGS bounds of the tracks are metadata set by setMetadataTrackInfo, so lists can show and
 * filter routes without their tracks. A copyright year of 0 means none; UID and version are the
 * route's id and version on the online route service (0 if none).
 */
public class Route extends FolderItem implements Parcelable {

    /**
     * Never null: setTracks swaps a null for an empty RouteTracks.
     */
    private RouteTracks tracks = new RouteTracks();
    private FList<Waypoint> waypoints = new FList<>();
    /**
     * Never null: setType and the Parcel constructor both fall back to UNKNOWN.
     */
    private RouteType type = RouteType.UNKNOWN;
    private String url = null;
    private String urlName = null;
    private String author = null;
    private String authorEmail = null;
    private String authorUrl = null;
    private String copyrightHolder = null;
    private int copyrightYear = 0;
    private String copyrightLicense = null;
    private String keyWords = null;
    private String topoGPSVersion = null;
    private int UID = 0;
    private String UIDSources = null;
    private int version = 0;
    /**
     * NaN means not set, and getLength then measures the tracks on each call.
     */
    private double lengthInKM = Double.NaN;
    private WGSBounds wgsBounds = null;

    public Route() {
    }

    /** Copies every field; waypoints are copied, tracks get new lists of the same points. */
    public Route(Route source) {
        super(source);
        // The bounds object below is shared with the source by reference, while waypoints get new
        // Waypoint instances.
        tracks = new RouteTracks(source.tracks);
        waypoints = source.waypoints.map(Waypoint::new);
        type = source.type;
        url = source.url;
        urlName = source.urlName;
        author = source.author;
        authorEmail = source.authorEmail;
        authorUrl = source.authorUrl;
        copyrightHolder = source.copyrightHolder;
        copyrightYear = source.copyrightYear;
        copyrightLicense = source.copyrightLicense;
        keyWords = source.keyWords;
        topoGPSVersion = source.topoGPSVersion;
        UID = source.UID;
        UIDSources = source.UIDSources;
        version = source.version;
        lengthInKM = source.lengthInKM;
        wgsBounds = source.wgsBounds;
    }

    protected Route(Parcel in) {
        // Reads the FolderItem part first, matching writeFolderItem at the start of writeToParcel.
        super(in);
        // An unrecognised raw type becomes UNKNOWN instead of failing.
        type = RouteType.createWithRawValue(in.readInt(), RouteType.UNKNOWN);
        url = in.readString();
        urlName = in.readString();
        author = in.readString();
        authorEmail = in.readString();
        authorUrl = in.readString();
        copyrightHolder = in.readString();
        copyrightYear = in.readInt();
        copyrightLicense = in.readString();
        keyWords = in.readString();
        topoGPSVersion = in.readString();
        UID = in.readInt();
        UIDSources = in.readString();
        version = in.readInt();
        lengthInKM = in.readDouble();
        // A presence flag of 0 means no bounds were written. Otherwise four doubles follow in the
        // order south, west, north, east, the order WGSBounds is constructed with here.
        if (in.readInt() != 0) {
            wgsBounds = new WGSBounds(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
        }
        waypoints = new FList<>(in.createTypedArrayList(Waypoint.CREATOR));
        // The track count comes first. Each track is started before its own point count and points
        // are read, so points land in the right track.
        for (int t = in.readInt(); t > 0; t--) {
            tracks.startTrack();
            for (int n = in.readInt(); n > 0; n--) {
                // Per point: lat, lon, altitude, elevation, speed, then the date via readDate,
                // mirroring writeDate in writeToParcel.
                RouteItem item = new RouteItem(in.readDouble(), in.readDouble());
                item.setAltitude(in.readDouble());
                item.setElevation(in.readDouble());
                item.setSpeed(in.readDouble());
                item.setTimeStamp(readDate(in));
                tracks.addTrackPoint(item);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written first, because the Parcel constructor begins with super(in).
        writeFolderItem(out);
        out.writeInt(type.getRawValue());
        out.writeString(url);
        out.writeString(urlName);
        out.writeString(author);
        out.writeString(authorEmail);
        out.writeString(authorUrl);
        out.writeString(copyrightHolder);
        out.writeInt(copyrightYear);
        out.writeString(copyrightLicense);
        out.writeString(keyWords);
        out.writeString(topoGPSVersion);
        out.writeInt(UID);
        out.writeString(UIDSources);
        out.writeInt(version);
        out.writeDouble(lengthInKM);
        // The flag lets a null bounds survive the round trip; the reader checks it before reading
        // four doubles.
        out.writeInt(wgsBounds == null ? 0 : 1);
        if (wgsBounds != null) {
            out.writeDouble(wgsBounds.south_lat);
            out.writeDouble(wgsBounds.west_lon);
            out.writeDouble(wgsBounds.north_lat);
            out.writeDouble(wgsBounds.east_lon);
        }
        out.writeTypedList(waypoints);
        // The count must precede the tracks, as the reader loops on it.
        out.writeInt(tracks.getTracks().size());
        for (RouteTrack track : tracks.getTracks()) {
            out.writeInt(track.getTrackPoints().size());
            for (RouteItem item : track.getTrackPoints()) {
                out.writeDouble(item.getLat());
                out.writeDouble(item.getLon());
                out.writeDouble(item.getAltitude());
                out.writeDouble(item.getElevation());
                out.writeDouble(item.getSpeed());
                writeDate(out, item.getTimeStamp());
            }
        }
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Parcelable needs this static field to rebuild routes from a Parcel.
     */
    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) { return new Route(in); }

        @Override
        public Route[] newArray(int size) { return new Route[size]; }
    };

    // ---- Tracks and waypoints ----

    /** Never null, also for folders. */
    public RouteTracks getTracks() { return tracks; }
    /**
     * A null argument yields an empty RouteTracks, keeping the never-null rule of getTracks.
     */
    public void setTracks(RouteTracks tracks) { this.tracks = tracks == null ? new RouteTracks() : tracks; }

    public FList<Waypoint> getWaypoints() { return waypoints; }
    public void addWaypoint(Waypoint waypoint) { waypoints.add(waypoint); }
    /**
     * Only waypoints count; a route with tracks but no waypoints gives false.
     */
    public boolean containsWaypoints() { return !waypoints.isEmpty(); }

    /** Sets the length and the bounds from the current tracks. */
    public void setMetadataTrackInfo() {
        // Must be called again after the tracks change, since getLength and getWGSBounds return
        // these stored values and do not notice edits.
        lengthInKM = tracks.computeLengthInKM();
        wgsBounds = tracks.computeWGSBounds();
    }

    /** Length in km: the stored metadata, or computed from the tracks when none is set. */
    public double getLength() { return Double.isNaN(lengthInKM) ? tracks.computeLengthInKM() : lengthInKM; }
    /**
     * Passing NaN makes getLength measure the tracks again.
     */
    public void setLength(double lengthInKM) { this.lengthInKM = lengthInKM; }

    /** WGS bounds of the tracks (metadata); null when unknown or without points. */
    public WGSBounds getWGSBounds() { return wgsBounds; }
    public void setWGSBounds(WGSBounds wgsBounds) { this.wgsBounds = wgsBounds; }

    // ---- Metadata ----

    public RouteType getType() { return type; }
    /**
     * Null is stored as UNKNOWN.
     */
    public void setType(RouteType type) { this.type = type == null ? RouteType.UNKNOWN : type; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getUrlName() { return urlName; }
    public void setUrlName(String urlName) { this.urlName = urlName; }

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }

    public String getAuthorEmail() { return authorEmail; }
    public void setAuthorEmail(String authorEmail) { this.authorEmail = authorEmail; }

    public String getAuthorUrl() { return authorUrl; }
    public void setAuthorUrl(String authorUrl) { this.authorUrl = authorUrl; }

    public String getCopyrightHolder() { return copyrightHolder; }
    public void setCopyrightHolder(String copyrightHolder) { this.copyrightHolder = copyrightHolder; }

    public int getCopyrightYear() { return copyrightYear; }
    public void setCopyrightYear(int copyrightYear) { this.copyrightYear = copyrightYear; }

    public String getCopyrightLicense() { return copyrightLicense; }
    public void setCopyrightLicense(String copyrightLicense) { this.copyrightLicense = copyrightLicense; }

    public String getKeyWords() { return keyWords; }
    public void setKeyWords(String keyWords) { this.keyWords = keyWords; }

    public String getTopoGPSVersion() { return topoGPSVersion; }
    public void setTopoGPSversion(String topoGPSVersion) { this.topoGPSVersion = topoGPSVersion; }

    public int getUID() { return UID; }
    public void setUID(int UID) { this.UID = UID; }

    public String getUIDSources() { return UIDSources; }
    public void setUIDSources(String UIDSources) { this.UIDSources = UIDSources; }

    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    @NonNull
    @Override
    public String toString() {
        // Shows counts only, not the points, so logging a long route stays short.
        return "Route{LID=" + getLID() + ", '" + getTitle() + "', " + tracks.getTracks().size() + " tracks, "
                + waypoints.size() + " waypoints}";
    }
}
