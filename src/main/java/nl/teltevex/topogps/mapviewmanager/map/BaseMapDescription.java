/*
 * Wraps a MapParameters and answers the user-facing questions about a map from it. The screenshot
 * position is worked out once in the constructor and stays a public, mutable field. The public
 * methods give defaults that subclasses can override.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;

/** A map (or a sub map) as the user knows it: ID, title, area and copyright. */
public class BaseMapDescription {

    private final MapParameters parameters;

    /** WGS84 (lat, lon) point shown on screenshots of this map: the centre of its area. */
    public DBPoint defaultScreenshotPosition;

    public BaseMapDescription(MapParameters parameters) {
        this.parameters = parameters;
        WGSBounds a = parameters.area;
        // For the NL_TOPO area, 50.75 to 53.7 lat and 3.2 to 7.25 lon, this gives (52.225, 5.225).
        defaultScreenshotPosition = new DBPoint((a.south_lat + a.north_lat) / 2, (a.west_lon + a.east_lon) / 2);
    }

    public MapID getMapID() {
        return parameters.mapID;
    }

    public WGSBounds getArea() {
        return parameters.area;
    }

    /** Whether the WGS84 point (lat, lon) lies in the map's area. */
    public boolean coversWGS(DBPoint wgs) {
        WGSBounds a = parameters.area;
        // All four bounds are inclusive, and a null point gives false.
        return wgs != null && wgs.x >= a.south_lat && wgs.x <= a.north_lat && wgs.y >= a.west_lon && wgs.y <= a.east_lon;
    }

    public String getTitle(Resources resources) {
        return getMapID().getName(resources);
    }

    /** Null: the maps have no title shorter than getTitle. */
    public String getShortTitle(Resources resources) {
        return null;
    }

    /** The copyright line; one holder for every level of these maps. */
    public String getCopyright(int mapLevel, boolean includeAllMapCopyrights) {
        // Both arguments are ignored here.
        return parameters.copyright;
    }

    /** Route websites for this map's area, each a bundle with "rstitle" and "rsurl"; none by default. */
    public ArrayList<Bundle> getRouteSitesBundle() {
        return new ArrayList<>();
    }
}
