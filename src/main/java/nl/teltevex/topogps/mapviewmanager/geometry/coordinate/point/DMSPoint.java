/*
 * Latitude and longitude held as two DegreeMinutesSeconds values. It converts from and to decimal
 * degrees through DBPoint, and prints latitude with the letters N/S and longitude with E/W.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

/**
 * WGS84 point in degrees, minutes and decimal seconds: x holds the latitude, y the longitude.
 */
public class DMSPoint {
    public DegreeMinutesSeconds x;
    public DegreeMinutesSeconds y;

    public DMSPoint() {
        this(new DegreeMinutesSeconds(), new DegreeMinutesSeconds());
    }

    public DMSPoint(DBPoint wgs) {
        this(new DegreeMinutesSeconds(wgs.x), new DegreeMinutesSeconds(wgs.y));
    }

    public DMSPoint(DegreeMinutesSeconds lat, DegreeMinutesSeconds lon) {
        this.x = lat;
        this.y = lon;
    }

    public DBPoint getWGS() {
        return new DBPoint(x.getDoubleValue(), y.getDoubleValue());
    }

    public boolean isValid() {
        // Valid only when each part passes its own check and the decimal point built from both
        // also lies inside the WGS84 ranges.
        return x.isValid() && y.isValid() && WGSPoint.isValid(getWGS());
    }

    @Override
    public String toString() {
        return x.format("N", "S") + " " + y.format("E", "W");
    }
}
