package nl.teltevex.topogps.waypoint;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A waypoint (or a waypoint folder). Heights are in metres, NaN when unknown: the altitude above
 * sea level and the elevation (geoid height). The true position is the position as entered in
 * another projection, if any. The address is the geocoder's address, lines separated by '\n'.
 */
public class Waypoint extends FolderItem implements Parcelable {

    public WaypointType waypointType = WaypointType.NORMAL;

    private DBPoint positionWGS = null;
    private GPoint truePosition = null;
    private double altitude = Double.NaN;
    private double elevation = Double.NaN;
    private String url = null;
    private String address = null;
    private FList<ImageItem> imageItems = new FList<>();

    public Waypoint() {
    }

    public Waypoint(DBPoint positionWGS) {
        this.positionWGS = positionWGS;
    }

    /** Copies every field; the image list and its items are copied too. */
    public Waypoint(Waypoint source) {
        super(source);
        waypointType = source.waypointType;
        positionWGS = source.positionWGS == null ? null : new DBPoint(source.positionWGS);
        truePosition = source.truePosition;
        altitude = source.altitude;
        elevation = source.elevation;
        url = source.url;
        address = source.address;
        imageItems = source.imageItems.map(ImageItem::new);
    }

    protected Waypoint(Parcel in) {
        super(in);
        waypointType = WaypointType.values()[in.readInt()];
        positionWGS = readPoint(in);
        DBPoint truePoint = readPoint(in);
        String srs = in.readString();
        truePosition = truePoint == null ? null : new GPoint(truePoint, srs == null ? null : ProjectionID.valueOf(srs));
        altitude = in.readDouble();
        elevation = in.readDouble();
        url = in.readString();
        address = in.readString();
        imageItems = new FList<>(in.createTypedArrayList(ImageItem.CREATOR));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeFolderItem(out);
        out.writeInt(waypointType.ordinal());
        writePoint(out, positionWGS);
        writePoint(out, truePosition == null ? null : truePosition.point);
        out.writeString(truePosition == null || truePosition.srsID == null ? null : truePosition.srsID.name());
        out.writeDouble(altitude);
        out.writeDouble(elevation);
        out.writeString(url);
        out.writeString(address);
        out.writeTypedList(imageItems);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<Waypoint> CREATOR = new Creator<Waypoint>() {
        @Override
        public Waypoint createFromParcel(Parcel in) { return new Waypoint(in); }

        @Override
        public Waypoint[] newArray(int size) { return new Waypoint[size]; }
    };

    public DBPoint getPositionWGS() { return positionWGS; }
    public void setPositionWGS(DBPoint positionWGS) { this.positionWGS = positionWGS; }

    public GPoint getTruePosition() { return truePosition; }
    public void setTruePosition(GPoint truePosition) { this.truePosition = truePosition; }

    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }

    public double getElevation() { return elevation; }
    public void setElevation(double elevation) { this.elevation = elevation; }

    public String getUrl() { return url; }
    public void setURL(String url) { this.url = url; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    /** The address with its lines joined by ", "; null without an address. */
    public String getFormattedAddressOnSingleLine() {
        if (address == null) return null;
        return address.trim().replaceAll("\\s*\\n\\s*", ", ");
    }

    /** Never null; the live list, so callers may add to it. */
    public FList<ImageItem> getImageItems() { return imageItems; }
    public void setImageItems(FList<ImageItem> imageItems) {
        this.imageItems = imageItems == null ? new FList<>() : imageItems;
    }

    @NonNull
    @Override
    public String toString() {
        return "Waypoint{LID=" + getLID() + ", " + waypointType + ", '" + getTitle() + "', " + positionWGS + "}";
    }
}
