/*
 * Holds the user-set criteria plus two transient inputs, the current position and the map bounds,
 * and answers keeps(item) by applying the text test and then the area test. Subclasses supply
 * getBounds to say where an item lies, may tighten keeps, and may add a phrase to getDescription
 * through getExtraDescription. Only the criteria are parcelled and compared by equals and
 * hashCode. The transient inputs survive the copy constructor but not a parcel, so they must be
 * set again before filtering.
 */
package nl.teltevex.topogps.folder.filter.base;

import android.content.res.Resources;
import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Objects;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.ObjectTools;
import nl.teltevex.topogps.tools.StringTools;

/**
 * Criteria of a folder-list filter: a text that the title or description must contain (case is
 * ignored; empty means any) and an area: everywhere, the current map, or within maxDistanceInKM of
 * the current position or of a chosen position. The current position and the map bounds are not
 * criteria: the list screen sets them before filtering. keeps(item) is the test the caches apply;
 * folders are never kept. An area that needs an unknown position or map keeps everything.
 */
public abstract class Filter {

    public enum Area { EVERYWHERE, CURRENT_POSITION, CURRENT_MAP, POSITION }

    public String text = null;
    public Area area = Area.EVERYWHERE;
    public DBPoint positionWGS = null;
    public String positionTitle = null;
    /**
     * Always in kilometres, whatever the display units; getDescription converts it for display.
     */
    public double maxDistanceInKM = 10;

    private DBPoint currentPositionWGS = null;
    private WGSBounds mapWGSBounds = null;

    protected Filter() {
    }

    protected Filter(Filter source) {
        text = source.text;
        area = source.area;
        // positionWGS gets a new DBPoint, while the transient position and bounds objects are
        // shared with the source.
        positionWGS = source.positionWGS == null ? null : new DBPoint(source.positionWGS);
        positionTitle = source.positionTitle;
        maxDistanceInKM = source.maxDistanceInKM;
        currentPositionWGS = source.currentPositionWGS;
        mapWGSBounds = source.mapWGSBounds;
    }

    protected Filter(Parcel in) {
        text = in.readString();
        // The area travels as its ordinal, so reordering the enum changes what existing parcels
        // mean.
        area = Area.values()[in.readInt()];
        positionWGS = FolderItem.readPoint(in);
        positionTitle = in.readString();
        maxDistanceInKM = in.readDouble();
    }

    protected void writeFilter(Parcel out) {
        out.writeString(text);
        out.writeInt(area.ordinal());
        FolderItem.writePoint(out, positionWGS);
        out.writeString(positionTitle);
        out.writeDouble(maxDistanceInKM);
    }

    public void setCurrentPositionWGS(DBPoint currentPositionWGS) { this.currentPositionWGS = currentPositionWGS; }

    public void setMapWGSBounds(WGSBounds mapWGSBounds) { this.mapWGSBounds = mapWGSBounds; }

    /** The WGS bounds of an item for the area test; null when unknown. */
    protected abstract WGSBounds getBounds(FolderItem item);

    public boolean keeps(FolderItem item) {
        if (item.isFolder()) return false;
        // With a text set, it must occur in the title or the description. An item with neither
        // passes only when the text is null or empty.
        if (!StringTools.isNullOrEmpty(text) && !contains(item.getTitle()) && !contains(item.getDescription())) {
            return false;
        }
        // CURRENT_POSITION measures from the live position and POSITION from the chosen one; the
        // other areas ignore center.
        DBPoint center = area == Area.POSITION ? positionWGS : currentPositionWGS;
        switch (area) {
            case CURRENT_MAP:
                if (mapWGSBounds == null) return true;
                WGSBounds b = getBounds(item);
                // A box overlap test: the boxes are kept as touching unless one lies wholly north,
                // south, east or west of the other, so an item that is only partly on the map is
                // kept. An item with unknown bounds is dropped.
                return b != null && b.south_lat <= mapWGSBounds.north_lat && b.north_lat >= mapWGSBounds.south_lat
                        && b.west_lon <= mapWGSBounds.east_lon && b.east_lon >= mapWGSBounds.west_lon;
            case CURRENT_POSITION:
            case POSITION:
                if (center == null) return true;
                WGSBounds ib = getBounds(item);
                // Unknown item bounds drop the item, whereas an unknown center keeps it.
                if (ib == null) return false;
                // The point of the bounds nearest to the center.
                DBPoint nearest = new DBPoint(DoubleTools.bound(center.x, ib.south_lat, ib.north_lat),
                        DoubleTools.bound(center.y, ib.west_lon, ib.east_lon));
                // Clamping the center into the item's box gives the box's nearest point, which is
                // the center itself, at distance 0, when it lies inside. Example: a center at
                // latitude 52.0 and a box from 52.1 to 52.3 give a nearest latitude of 52.1. That
                // distance is then compared with maxDistanceInKM.
                return Distance.wgs(center, nearest) <= maxDistanceInKM;
            default:
                return true;
        }
    }

    private boolean contains(String s) {
        // Both sides are lower-cased with Locale.ROOT, so the match does not depend on the device
        // language.
        return s != null && s.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /** Text, extra criteria of a subclass, then the area, separated by ", ". */
    public String getDescription(Resources r, SystemOfMeasurementFormatter formatter) {
        StringBuilder b = new StringBuilder();
        // The parts come out in this order. Example: text hut, a route type and area CURRENT_MAP
        // give "hut", the type label and the in-current-map phrase.
        if (!StringTools.isNullOrEmpty(text)) b.append('"').append(text).append("\", ");
        String extra = getExtraDescription(r);
        if (extra != null) b.append(extra).append(", ");
        // maxDistanceInKM is converted to the formatter's main length unit, rounded to one decimal
        // in the device locale, and followed by that unit's name.
        String distance = DoubleTools.roundToString(formatter.lengthInMainUnit(maxDistanceInKM), 1, Locale.getDefault())
                + " " + formatter.getMainLengthUnit();
        switch (area) {
            case CURRENT_MAP: b.append(r.getString(R.string.filter_inCurrentMap)); break;
            case CURRENT_POSITION: b.append(r.getString(R.string.filter_nearCurrentPosition, distance)); break;
            case POSITION:
                // Without a position title, the position's string form is shown instead.
                b.append(r.getString(R.string.filter_nearPosition, distance, StringTools.nonNull(positionTitle, String.valueOf(positionWGS))));
                break;
            default: b.append(r.getString(R.string.filter_everywhere));
        }
        return b.toString();
    }

    protected String getExtraDescription(Resources r) {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Filter that = (Filter) o;
        // Compares only the criteria, so two filters that differ only in current position or map
        // bounds are equal.
        return ObjectTools.equals(text, that.text) && area == that.area && ObjectTools.equals(positionWGS, that.positionWGS)
                && ObjectTools.equals(positionTitle, that.positionTitle) && maxDistanceInKM == that.maxDistanceInKM;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal filters give equal hashes.
        return Objects.hash(text, area, positionWGS, positionTitle, maxDistanceInKM);
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{text=" + text + ", area=" + area + ", position=" + positionWGS
                + " '" + positionTitle + "', maxDistanceInKM=" + maxDistanceInKM;
    }
}
