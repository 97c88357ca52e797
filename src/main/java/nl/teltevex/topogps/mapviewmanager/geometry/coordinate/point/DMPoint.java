/*
 * Latitude and longitude held as two DegreeMinutes values. It converts from and to decimal degrees
 * through DBPoint, and prints with the hemisphere letters N/S for latitude and E/W for longitude.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

/**
 * WGS84 point in degrees and decimal minutes: x holds the latitude, y the longitude.
 */
public class DMPoint {
    public DegreeMinutes x;
    public DegreeMinutes y;

    public DMPoint() {
        this(new DegreeMinutes(), new DegreeMinutes());
    }

    public DMPoint(DBPoint wgs) {
        this(new DegreeMinutes(wgs.x), new DegreeMinutes(wgs.y));
    }

    public DMPoint(DegreeMinutes lat, DegreeMinutes lon) {
        this.x = lat;
        this.y = lon;
    }

    public DBPoint getWGS() {
        return new DBPoint(x.getDoubleValue(), y.getDoubleValue());
    }

    public boolean isValid() {
        // Valid only when each part passes its own check and the combined decimal point also
        // passes the WGS84 range check.
        return x.isValid() && y.isValid() && WGSPoint.isValid(getWGS());
    }

    @Override
    public String toString() {
        return x.format("N", "S") + " " + y.format("E", "W");
    }
}
