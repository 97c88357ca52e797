/*
 * Adds a route type to the filter criteria and makes the filter Parcelable by writing the common
 * criteria first and the type last; the Parcel constructor reads them back in the same order.
 * keeps applies the type test before the base tests, and getBounds gives the base area test each
 * route's stored bounds.
 */
package nl.teltevex.topogps.folder.filter.impl;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteType;

/**
 * Route-list filter: the common criteria plus a route type (null means any). The area test uses
 * the route's stored WGS bounds.
 */
public class RouteFilterParameters extends Filter implements Parcelable {

    public RouteType type = null;

    public RouteFilterParameters() {
    }

    public RouteFilterParameters(RouteFilterParameters source) {
        super(source);
        type = source.type;
    }

    protected RouteFilterParameters(Parcel in) {
        super(in);
        int raw = in.readInt();
        // -1 on the parcel means no type. Any other value goes through
        // RouteType.createWithRawValue, which falls back to RouteType.UNKNOWN rather than null.
        type = raw < 0 ? null : RouteType.createWithRawValue(raw, RouteType.UNKNOWN);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeFilter(out);
        // -1 stands for a null type, which the Parcel constructor turns back into null.
        out.writeInt(type == null ? -1 : type.getRawValue());
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<RouteFilterParameters> CREATOR = new Creator<RouteFilterParameters>() {
        @Override
        public RouteFilterParameters createFromParcel(Parcel in) { return new RouteFilterParameters(in); }

        @Override
        public RouteFilterParameters[] newArray(int size) { return new RouteFilterParameters[size]; }
    };

    @Override
    public boolean keeps(FolderItem item) {
        // With a type set, anything that is not a Route, or a Route of another type, is dropped
        // before the text and area tests run.
        if (type != null && (!(item instanceof Route) || ((Route) item).getType() != type)) return false;
        return super.keeps(item);
    }

    @Override
    protected WGSBounds getBounds(FolderItem item) {
        return item instanceof Route ? ((Route) item).getWGSBounds() : null;
    }

    @Override
    protected String getExtraDescription(Resources r) {
        // The label is looked up by the type's ordinal in a string array, so the array order must
        // follow RouteType's declaration order.
        return type == null ? null : r.getStringArray(R.array.filter_routeTypes)[type.ordinal()];
    }

    @Override
    public boolean equals(Object o) {
        // The cast is reached only when super.equals is true, which requires o to be of the same
        // class.
        return super.equals(o) && type == ((RouteFilterParameters) o).type;
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the type, matching the extra field that equals compares.
        return 31 * super.hashCode() + (type == null ? 0 : type.hashCode());
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + ", type=" + type + "}";
    }
}
