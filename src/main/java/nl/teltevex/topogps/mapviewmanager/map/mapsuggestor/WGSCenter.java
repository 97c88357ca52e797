/*
 * Declares one query: the WGS84 centre point, returned as a DBPoint.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapsuggestor;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/** Something that shows a part of the world around a WGS84 centre (lat, lon). */
public interface WGSCenter {
    DBPoint getWGSCenter();
}
