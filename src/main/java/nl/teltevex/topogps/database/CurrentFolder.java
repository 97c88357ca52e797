/*
 * Parcelable pair of folder LIDs, one for routes and one for waypoints, so the pair can be passed
 * between Android components.
 */
package nl.teltevex.topogps.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The folders the user is in: new routes and waypoints go there. 0 means none (the caches then use
 * the root folder).
 */
public class CurrentFolder implements Parcelable {

    public int routeFolderLID = 0;
    public int waypointFolderLID = 0;

    public CurrentFolder() {
    }

    /**
     * Reads the ints in the order writeToParcel writes them. Changing one order without the other
     * swaps the two LIDs.
     */
    protected CurrentFolder(Parcel in) {
        routeFolderLID = in.readInt();
        waypointFolderLID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(routeFolderLID);
        out.writeInt(waypointFolderLID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurrentFolder> CREATOR = new Creator<CurrentFolder>() {
        @Override
        public CurrentFolder createFromParcel(Parcel in) { return new CurrentFolder(in); }

        @Override
        public CurrentFolder[] newArray(int size) { return new CurrentFolder[size]; }
    };
}
