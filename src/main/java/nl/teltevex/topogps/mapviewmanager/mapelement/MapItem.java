/*
 * An immutable pair of LID and element type. It writes itself to a Parcel as two ints, the LID and
 * then the type's ordinal, and CREATOR reads them back in that same order.
 */
package nl.teltevex.topogps.mapviewmanager.mapelement;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A MapElement that can travel in intents and broadcasts.
 */
public class MapItem implements MapElement, Parcelable {

    private final int LID;
    private final MapElementType mapElementType;

    public MapItem(int LID, MapElementType mapElementType) {
        this.LID = LID;
        this.mapElementType = mapElementType;
    }

    protected MapItem(Parcel in) {
        LID = in.readInt();
        // The ordinal indexes values(), so reordering MapElementType changes the meaning of items
        // parcelled before the change; an int outside the range throws.
        mapElementType = MapElementType.values()[in.readInt()];
    }

    @Override
    public MapElementType getMapElementType() { return mapElementType; }

    @Override
    public int getLID() { return LID; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeInt(LID);
        dest.writeInt(mapElementType.ordinal());
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<MapItem> CREATOR = new Creator<MapItem>() {
        @Override
        public MapItem createFromParcel(Parcel in) { return new MapItem(in); }

        @Override
        public MapItem[] newArray(int size) { return new MapItem[size]; }
    };

    @NonNull
    @Override
    public String toString() {
        // For example ROUTE_WAYPOINT:12 for LID 12.
        return mapElementType + ":" + LID;
    }
}
