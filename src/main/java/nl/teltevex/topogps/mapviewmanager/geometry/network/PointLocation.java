/*
 * Holds a WGS84 point together with a latitude and a longitude tolerance in degrees. The point can
 * only be read through getWGS, while the two tolerances are final fields that code in the same
 * package can read directly.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.network;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * A WGS84 point to route from or to, with how far the network may lie from it: the tolerances are
 * in degrees of latitude and of longitude.
 */
public class PointLocation {
    private final DBPoint wgs;
    final double latitudeTolerance;
    final double longitudeTolerance;

    public PointLocation(DBPoint wgs, double latitudeTolerance, double longitudeTolerance) {
        this.wgs = wgs;
        this.latitudeTolerance = latitudeTolerance;
        this.longitudeTolerance = longitudeTolerance;
    }

    public DBPoint getWGS() {
        return wgs;
    }
}
