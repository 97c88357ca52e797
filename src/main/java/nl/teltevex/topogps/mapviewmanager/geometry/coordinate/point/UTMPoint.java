/*
 * Holds a position given as zone number, band letter, easting and northing, with range checks, a
 * hemisphere lookup from the band letter and the zone's central meridian. isValid combines the
 * four checks. MGRSPoint.mgrs relies on isValid before it splits easting and northing into 100 km
 * squares.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Hemisphere;

public class UTMPoint {

    public double  easting    = 0.0d;
    public double  northing   = 0.0d;
    public char    zoneChar;
    public int     zoneNumber;

    /**
     * The first ten letters, C to M, count as southern and the rest, N to X, as northern in
     * getHemisphere.
     */
    public static final String ACCEPTABLE_ZONE_CHARS = "CDEFGHJKLMNPQRSTUVWX";   // I and O not used

    public UTMPoint(char zoneCharacter, int zoneNumber) {
        super();

        this.zoneChar = zoneCharacter;
        this.zoneNumber = zoneNumber;
    }

    public String toString() {
        // Easting and northing are rounded to whole numbers for display.
        return String.format(Locale.US, "%d%c  %d  %d", zoneNumber, zoneChar, Math.round(easting), Math.round(northing));
    }


    public boolean isValidNorthing() {
        if (this.northing < 0.0d) {
            return false; } else if (this.northing >= 1e7) { // max 10000km
            return false; } else {
            return true; }
    }

    public boolean isValidEasting() {
        // The half-open range 100e3 to 900e3 keeps the 100 km column number between 1 and 8.
        return (this.easting >= 100e3) && (this.easting < 900e3);
    }

    public boolean isValidZoneNumber() {
        return ((this.zoneNumber >= 1) && (this.zoneNumber <= 60));
    }

    public boolean isValidZoneChar() {
        return ACCEPTABLE_ZONE_CHARS.contains(String.valueOf(this.zoneChar));
    }

    public Hemisphere getHemisphere() {
        String southernHemisphereZoneChars = ACCEPTABLE_ZONE_CHARS.substring(0,10); // C..M
        String northernHemisphereZoneChars = ACCEPTABLE_ZONE_CHARS.substring(10);   // N..X
        String z = String.valueOf(this.zoneChar);
        if (southernHemisphereZoneChars.contains(z)) {
            return Hemisphere.SOUTHERN; } else
        if (northernHemisphereZoneChars.contains(z)) {
            return Hemisphere.NORTHERN; } else {
            // A letter outside both halves of the alphabet gives null, not a default hemisphere.
            return null; }
    }

    public double centralMeridianInDegrees() {
        // 6 * zone - 183 gives -177 for zone 1 and 3 for zone 31.
        return (6.0d * this.zoneNumber) - 183;
    }

    public boolean isValid() {
        // only checks if this is a valid UTM location, not if it is a meaningful location
        if (!this.isValidEasting()) {
            return false; }
        if (!this.isValidNorthing()) {
            return false; }
        if (!this.isValidZoneChar()) {
            return false; }
        if (!this.isValidZoneNumber()) {
            return false; }
        return true;
    }

}
