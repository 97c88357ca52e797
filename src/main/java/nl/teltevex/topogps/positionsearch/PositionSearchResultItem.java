/*
 * Holds one entry of a position search result list: a type code, a title, an optional subtitle and
 * an optional waypoint. An item can be built in three ways: from a fixed type whose title comes
 * from resources, from explicit texts, or from a waypoint. Items are written to and rebuilt from a
 * Parcel so they can pass between Android components. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package nl.teltevex.topogps.positionsearch;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.waypoint.Waypoint;

public class PositionSearchResultItem implements Parcelable {

    /**
     * Type codes kept in the type field and written to parcels as plain ints. Only
     * CURRENT_POSITION, CURRENT_MAP and EVERYWHERE get a resource title in the Resources
     * constructor.
     */
    public static final int POSITION_SEARCH_RESULT_TYPE_WAYPOINT         = 0;
    public static final int POSITION_SEARCH_RESULT_TYPE_QUERY            = 1;
    public static final int POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION = 2;
    public static final int POSITION_SEARCH_RESULT_TYPE_EVERYWHERE       = 3;
    public static final int POSITION_SEARCH_RESULT_TYPE_CURRENT_MAP      = 4;
    public static final int POSITION_SEARCH_RESULT_TYPE_ERROR            = 5;

    private int     type     = POSITION_SEARCH_RESULT_TYPE_WAYPOINT;
    private String  title    = "";
    private String  subtitle = null;
    private Waypoint waypoint = null;

    public PositionSearchResultItem(int type, Resources resources){
        this.type = type;

        switch (type){
            case POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION:
                title = resources.getString(R.string.currentPosition_title);
                break;

            case POSITION_SEARCH_RESULT_TYPE_CURRENT_MAP:
                title = resources.getString(R.string.general_CurrentPartMap);
                break;

            case POSITION_SEARCH_RESULT_TYPE_EVERYWHERE:
                title = resources.getString(R.string.general_Everywhere);
                break;

            // WAYPOINT, QUERY, ERROR and any unknown code get an empty title from this
            // constructor. The subtitle stays null.
            default:
                title = "";
        }
    }

    public PositionSearchResultItem(int type, String title, String subtitle){
        this.type     = type;
        this.title    = title;
        this.subtitle = subtitle;
    }

    public PositionSearchResultItem(Parcel in) {
        type = in.readInt();
        title = (String)in.readValue(String.class.getClassLoader());
        subtitle = (String)in.readValue(String.class.getClassLoader());

        // The marker byte comes from writeToParcel. A value of 1 means a waypoint parcel follows;
        // any other value means the item has no waypoint.
        if (in.readByte() == 1){
            waypoint = in.readParcelable(Waypoint.class.getClassLoader());
        }
        else{
            waypoint = null;
        }
    }

    public PositionSearchResultItem(Waypoint waypoint){
        type = POSITION_SEARCH_RESULT_TYPE_WAYPOINT;
        // Stores a new Waypoint built from the argument, not the argument itself. The title and
        // subtitle are read once here and are not updated if the waypoint changes later.
        this.waypoint = new Waypoint(waypoint);
        this.title = waypoint.getTitle();
        this.subtitle = waypoint.getFormattedAddressOnSingleLine();
    }

    public int getType() {
        return type;
    }

    public String getTitle() { return title; }

    public String getSubtitle()
    {
        return subtitle;
    }

    public Waypoint getWaypoint(){
        return waypoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor: type, title, subtitle, marker byte,
        // then the waypoint. writeValue is used for the strings so that a null subtitle survives
        // the round trip.
        dest.writeInt(type);
        dest.writeValue(title);
        dest.writeValue(subtitle);
        if (waypoint != null){
            dest.writeByte((byte)1);
            dest.writeParcelable(waypoint, 0);
        }
        else{
            dest.writeByte((byte)0);
        }
    }

    /**
     * Parcelable requires this field so Android can rebuild single items and arrays of items from
     * a Parcel.
     */
    public static final Parcelable.Creator<PositionSearchResultItem> CREATOR = new Parcelable.Creator<PositionSearchResultItem>() {
        public PositionSearchResultItem createFromParcel(Parcel in) {
            return new PositionSearchResultItem(in);
        }

        public PositionSearchResultItem[] newArray(int size) {
            return new PositionSearchResultItem[size];
        }
    };


    public String toString(){
        return "POSRESITEM "+
                "type="+type+" "+
                "title="+title+" "+
                "subtitle="+subtitle;
    }
}
