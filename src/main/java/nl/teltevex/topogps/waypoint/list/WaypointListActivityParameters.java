/*
 * Carries the waypoint list's start options through an Intent as a Parcelable. writeToParcel
 * writes the filter state's raw value, the save flag, the folder id and the filter parameters, and
 * the Parcel constructor reads them back in exactly that order, so the two must always change
 * together.
 */
package nl.teltevex.topogps.waypoint.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.filter.impl.WaypointFilterParameters;

/**
 * Options for opening the waypoint list. With shouldSaveFilterState the list stores its filter
 * state and filter as the waypoint filter the main screen opens it with.
 */
public class WaypointListActivityParameters implements Parcelable {

    public FilterState initialFilterState = FilterState.DISABLED;
    public boolean shouldSaveFilterState = false;
    public int initialFolderLID = 0;
    public WaypointFilterParameters filterParameters = new WaypointFilterParameters();

    public WaypointListActivityParameters() {
    }

    protected WaypointListActivityParameters(Parcel in) {
        // DISABLED is the value used when the stored raw int matches no filter state.
        initialFilterState = FilterState.createWithRawValue(in.readInt(), FilterState.DISABLED);
        // The boolean travels as an int: writeToParcel writes 1 or 0, and any nonzero value reads
        // back as true.
        shouldSaveFilterState = in.readInt() != 0;
        initialFolderLID = in.readInt();
        // requireNonNull makes a missing or null filter throw here, so filterParameters is never
        // null after unparcelling, and writeToParcel must never write null.
        filterParameters = Objects.requireNonNull(in.readParcelable(WaypointFilterParameters.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(initialFilterState.getRawValue());
        out.writeInt(shouldSaveFilterState ? 1 : 0);
        out.writeInt(initialFolderLID);
        out.writeParcelable(filterParameters, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WaypointListActivityParameters> CREATOR = new Creator<WaypointListActivityParameters>() {
        @Override
        public WaypointListActivityParameters createFromParcel(Parcel in) {
            return new WaypointListActivityParameters(in);
        }

        @Override
        public WaypointListActivityParameters[] newArray(int size) {
            return new WaypointListActivityParameters[size];
        }
    };
}
