/*
 * Lists the kinds of map: three topographic detail levels, aerial imagery and a street map.
 */
package nl.teltevex.topogps.mapviewmanager.map;

public enum MapType {
    TOPOGRAPHIC_HIGH_DETAIL,
    TOPOGRAPHIC_MEDIUM_DETAIL,
    TOPOGRAPHIC_LOW_DETAIL,
    AERIAL_IMAGERY,
    STREETMAP
}
