/*
 * Builds a DBRect from two corners. left and right receive the north and south latitudes, and top
 * and bottom the west and east longitudes, so getWidth returns south minus north latitude.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * WGS84 rect whose corner points hold (lat, lon), like every WGS DBPoint: getTopLeft() is the
 * north-west corner and getBottomRight() the south-east one.
 */
public class WGSRect extends DBRect {

    public WGSRect(DBPoint northWest, DBPoint southEast) {
        super(northWest.x, northWest.y, southEast.x, southEast.y);
    }
}
