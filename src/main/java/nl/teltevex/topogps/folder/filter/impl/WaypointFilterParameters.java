/*
 * Makes the common criteria Parcelable for the waypoint list, writing nothing beyond writeFilter,
 * and turns a waypoint's position into bounds for the area test.
 */
package nl.teltevex.topogps.folder.filter.impl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Waypoint-list filter: the common criteria; the area test uses the waypoint's position.
 */
public class WaypointFilterParameters extends Filter implements Parcelable {

    public WaypointFilterParameters() {
    }

    public WaypointFilterParameters(WaypointFilterParameters source) {
        super(source);
    }

    protected WaypointFilterParameters(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the base criteria are written, matching the Parcel constructor, which only calls
        // super.
        writeFilter(out);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<WaypointFilterParameters> CREATOR = new Creator<WaypointFilterParameters>() {
        @Override
        public WaypointFilterParameters createFromParcel(Parcel in) { return new WaypointFilterParameters(in); }

        @Override
        public WaypointFilterParameters[] newArray(int size) { return new WaypointFilterParameters[size]; }
    };

    @Override
    protected WGSBounds getBounds(FolderItem item) {
        DBPoint p = item instanceof Waypoint ? ((Waypoint) item).getPositionWGS() : null;
        // A point becomes a zero-size box with every edge on it. The map test then asks whether
        // the point lies within the map, and the distance test measures to the point itself. A
        // waypoint without a position yields null, and the area tests drop it.
        return p == null ? null : new WGSBounds(p.x, p.y, p.x, p.y);
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + "}";
    }
}
