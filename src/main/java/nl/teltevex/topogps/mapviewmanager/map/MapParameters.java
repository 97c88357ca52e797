package nl.teltevex.topogps.mapviewmanager.map;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;

/** What describes a map apart from its tiles: its ID, the area it covers and its copyright. */
public class MapParameters {
    public final MapID mapID;
    public final WGSBounds area;
    public final String copyright;

    public MapParameters(MapID mapID, WGSBounds area, String copyright) {
        this.mapID = mapID;
        this.area = area;
        this.copyright = copyright;
    }
}
