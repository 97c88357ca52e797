/*
 * Holds a junction's number together with its WGS84 point. Only code in this package can construct
 * it.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.network;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/** A numbered junction of a network. */
public class NetworkNode {
    public final String number;
    public final DBPoint wgs;

    NetworkNode(String number, DBPoint wgs) {
        this.number = number;
        this.wgs = wgs;
    }
}
