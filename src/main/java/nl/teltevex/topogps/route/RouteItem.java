/*
 * Holds one point of a route track. Its position is fixed at construction, while altitude,
 * elevation, speed and time stamp are set afterwards, as Route's Parcel constructor does.
 * getWGSPoint3D picks one height for a 3D point.
 */
package nl.teltevex.topogps.route;

import androidx.annotation.NonNull;

import java.util.Date;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint3D;

/**
 * One track point: WGS position (x = lat, y = lon), altitude and elevation in metres, speed in
 * m/s (NaN when unknown) and an optional time stamp.
 */
public class RouteItem {

    /**
     * Final and set once: the position of a point never changes after construction.
     */
    private final DBPoint positionWGS;
    /**
     * Every height and speed starts as NaN, so a point whose setters are never called reports all
     * of them unknown.
     */
    private double altitude = Double.NaN;
    private double elevation = Double.NaN;
    private double speed = Double.NaN;
    private Date timeStamp = null;

    public RouteItem(double lat, double lon) {
        this(new DBPoint(lat, lon));
    }

    public RouteItem(DBPoint positionWGS) {
        this.positionWGS = positionWGS;
    }

    public DBPoint getPositionWGS() { return positionWGS; }
    public double getLat() { return positionWGS.x; }
    public double getLon() { return positionWGS.y; }

    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }

    public double getElevation() { return elevation; }
    public void setElevation(double elevation) { this.elevation = elevation; }

    public double getSpeed() { return speed; }
    public void setSpeed(double speed) { this.speed = speed; }

    public Date getTimeStamp() { return timeStamp; }
    public void setTimeStamp(Date timeStamp) { this.timeStamp = timeStamp; }

    /** The altitude, else the elevation, else NaN. */
    public WGSPoint3D getWGSPoint3D() {
        // Altitude is preferred. For example, altitude NaN and elevation 12 gives a height of 12;
        // altitude 15 gives 15 whatever the elevation is.
        return new WGSPoint3D(positionWGS.x, positionWGS.y, Double.isNaN(altitude) ? elevation : altitude);
    }

    @NonNull
    @Override
    public String toString() {
        return "RouteItem{" + positionWGS + ", alt=" + altitude + ", t=" + timeStamp + "}";
    }
}
