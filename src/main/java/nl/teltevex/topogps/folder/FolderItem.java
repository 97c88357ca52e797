/*
 * Holds the fields shared by folders and items of a folder tree, and writes them to and reads them
 * from a Parcel. Subclasses call writeFolderItem and the Parcel constructor first, then add their
 * own fields in matching order. The static helpers encode nullable dates and points with a fixed
 * layout, so both ends of a parcel stay aligned.
 */
package nl.teltevex.topogps.folder;

import android.os.Parcel;

import java.util.Date;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * Common part of everything a folder tree holds (routes and waypoints): a folder or an item.
 * The LID is the row ID in its cache, NO_LID while unsaved; folderLID is the LID of the parent
 * folder. The subtitle is not stored: the caches fill it for the lists.
 */
public abstract class FolderItem {

    public static final int NO_LID = -1;

    private int LID = NO_LID;
    private String uniqueID = null;
    private int folderLID = 0;
    private boolean folder = false;
    private String title = null;
    private String description = null;
    private Date creationDate = null;
    private Date updatedDate = null;
    private String subTitle = null;

    protected FolderItem() {
    }

    /**
     * A shallow copy: the Date objects are shared, so changing a date through either object
     * changes it for both.
     */
    protected FolderItem(FolderItem source) {
        LID = source.LID;
        uniqueID = source.uniqueID;
        folderLID = source.folderLID;
        folder = source.folder;
        title = source.title;
        description = source.description;
        creationDate = source.creationDate;
        updatedDate = source.updatedDate;
        subTitle = source.subTitle;
    }

    /** Reads what writeFolderItem writes, in the same order. */
    protected FolderItem(Parcel in) {
        LID = in.readInt();
        uniqueID = in.readString();
        folderLID = in.readInt();
        // The boolean travels as an int written as 1 for true, and any non-zero value reads back
        // as true.
        folder = in.readInt() != 0;
        title = in.readString();
        description = in.readString();
        // Each date takes one long; writeDate explains the null marker.
        creationDate = readDate(in);
        updatedDate = readDate(in);
        subTitle = in.readString();
    }

    protected void writeFolderItem(Parcel out) {
        out.writeInt(LID);
        out.writeString(uniqueID);
        out.writeInt(folderLID);
        out.writeInt(folder ? 1 : 0);
        out.writeString(title);
        out.writeString(description);
        writeDate(out, creationDate);
        writeDate(out, updatedDate);
        out.writeString(subTitle);
    }

    public int getLID() { return LID; }
    public void setLID(int LID) { this.LID = LID; }

    public String getUniqueID() { return uniqueID; }
    public void setUniqueID(String uniqueID) { this.uniqueID = uniqueID; }

    public int getFolderLID() { return folderLID; }
    public void setFolderLID(int folderLID) { this.folderLID = folderLID; }

    public boolean isFolder() { return folder; }
    public void setFolder(boolean folder) { this.folder = folder; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public Date getCreationDate() { return creationDate; }
    public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }

    public Date getUpdatedDate() { return updatedDate; }
    public void setUpdatedDate(Date updatedDate) { this.updatedDate = updatedDate; }

    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }

    // ---- Parcel helpers for nullable values ----

    public static void writeDate(Parcel out, Date date) {
        // Long.MIN_VALUE marks null, so every date takes exactly one long whether it is present or
        // not, and readDate maps that value back to null.
        out.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    public static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    public static void writePoint(Parcel out, DBPoint point) {
        // A leading int flag is 0 for null. A present point adds x and y as two doubles, so a null
        // point costs 4 bytes and a present one 20.
        out.writeInt(point == null ? 0 : 1);
        if (point != null) {
            out.writeDouble(point.x);
            out.writeDouble(point.y);
        }
    }

    public static DBPoint readPoint(Parcel in) {
        if (in.readInt() == 0) return null;
        // Reads x before y, the order in which writePoint wrote them.
        double x = in.readDouble();
        return new DBPoint(x, in.readDouble());
    }
}
