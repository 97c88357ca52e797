/*
 * Carries one image record between the database, the UI and Android components as a Parcelable.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them, with the
 * point and the date going through FolderItem's shared helpers. The copy constructor duplicates
 * the position but shares the Date object.
 */
package nl.teltevex.topogps.database.image;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Date;

import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * An image attached to a waypoint: the file path, its order among the waypoint's images, its
 * own unique ID and the unique ID of the waypoint (the parent).
 */
public class ImageItem implements Parcelable {

    private String path = null;
    /**
     * Order 0 by default; loading sorts by this order and then by rowid, so images with equal
     * order come back in insertion order.
     */
    private int order = 0;
    /**
     * Null until WaypointImagesCache.save assigns a random UUID, which also names the file.
     */
    private String uniqueID = null;
    private String uniqueParentID = null;
    private DBPoint positionWGS = null;
    private Date creationDate = null;

    public ImageItem() {
    }

    /**
     * The position gets a new DBPoint, but creationDate is the same mutable Date, so changing that
     * Date through one item changes it in the other.
     */
    public ImageItem(ImageItem source) {
        path = source.path;
        order = source.order;
        uniqueID = source.uniqueID;
        uniqueParentID = source.uniqueParentID;
        positionWGS = source.positionWGS == null ? null : new DBPoint(source.positionWGS);
        creationDate = source.creationDate;
    }

    /**
     * Must read in the same order writeToParcel writes; a new field has to be added at the same
     * place in both methods.
     */
    protected ImageItem(Parcel in) {
        path = in.readString();
        order = in.readInt();
        uniqueID = in.readString();
        uniqueParentID = in.readString();
        positionWGS = FolderItem.readPoint(in);
        creationDate = FolderItem.readDate(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeInt(order);
        out.writeString(uniqueID);
        out.writeString(uniqueParentID);
        FolderItem.writePoint(out, positionWGS);
        FolderItem.writeDate(out, creationDate);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Android uses this to rebuild items, and arrays of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) { return new ImageItem(in); }

        @Override
        public ImageItem[] newArray(int size) { return new ImageItem[size]; }
    };

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }

    public String getUniqueID() { return uniqueID; }
    public void setUniqueID(String uniqueID) { this.uniqueID = uniqueID; }

    public String getUniqueParentID() { return uniqueParentID; }
    public void setUniqueParentID(String uniqueParentID) { this.uniqueParentID = uniqueParentID; }

    public DBPoint getPositionWGS() { return positionWGS; }
    public void setPositionWGS(DBPoint positionWGS) { this.positionWGS = positionWGS; }

    public Date getCreationDate() { return creationDate; }
    public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }

    @NonNull
    @Override
    public String toString() {
        // Shows only the IDs and the path, not the order, position or date.
        return "ImageItem{" + uniqueID + ", parent=" + uniqueParentID + ", path=" + path + "}";
    }
}
