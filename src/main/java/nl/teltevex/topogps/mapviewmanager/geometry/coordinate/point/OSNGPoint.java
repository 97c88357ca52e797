/*
 * Holds a grid reference made of a main letter for a 500 km square, a sub letter for a 100 km
 * square inside it, and an easting and northing with nDigits digits each. set fills it from text
 * parts. getRD converts it to a DBPoint at the middle of the cell the digits describe, and setRD
 * converts a DBPoint back at five-digit precision. Both conversions use the same letter layout:
 * main squares are placed by fixed shifts, and sub squares are numbered across in rows of five,
 * starting from the top row.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

import java.util.Locale;

import nl.teltevex.topogps.tools.IntTools;

public class OSNGPoint {

    public static final String MAIN_CHARS = "HJNOST";                   // 6
    /**
     * A sub letter's index z gives column z % 5 and row z / 5, with row 0 at the top of the main
     * square.
     */
    public static final String SUB_CHARS  = "ABCDEFGHJKLMNOPQRSTUVWXYZ";// 25 = 5 x 5

    public char    mainChar = 'S';
    public char    subChar  = 'P';

    public int     easting  = 0;
    public int     northing = 0;
    public int     nDigits  = 5; // number of digits for easting and for northing

    public boolean isValid() {
        if (!MAIN_CHARS.contains(String.valueOf(mainChar))) {
            return false;
        }
        if (!SUB_CHARS.contains(String.valueOf(subChar))) {
            return false;
        }
        if (!this.isValidEasting()) {
            return false;
        }
        if (!this.isValidNorthing()) {
            return false;
        }
        return true;
    }

    public boolean isValidEasting() {
        return true;
    }

    public boolean isValidNorthing() {
        return true;
    }

    public String toString() {
        return this.getZone() + " " + this.getEastingString() + " " + this.getNorthingString();
    }

    public String getEastingString() {
        // The mask width equals nDigits, so for example 42 at four digits prints as "0042".
        String formatMask = String.format(Locale.US, "%%0%dd", nDigits);
        return String.format(Locale.US, formatMask, easting);
    }

    public String getNorthingString() {
        String formatMask = String.format(Locale.US, "%%0%dd", nDigits);
        return String.format(Locale.US, formatMask, northing);
    }

    public String getZone() {
        return String.format(Locale.US, "%c%c", mainChar, subChar);
    }

    /**
     * Every check and parse happens before any field is assigned, so a false result leaves the
     * point unchanged. The two digit strings must have equal length, and that length becomes
     * nDigits; for example "SP", "1234" and "5678" give nDigits 4.
     */
    public boolean set(String zoneString, String eastingString, String northingString) {
        if (zoneString.length() != 2) {
            return false; }

        char mainChar = zoneString.charAt(0);
        char subChar  = zoneString.charAt(1);

        if (!MAIN_CHARS.contains(String.valueOf(mainChar))) {
            return false;
        }
        if (!SUB_CHARS.contains(String.valueOf(subChar))) {
            return false;
        }
        if (eastingString.length() != northingString.length()) {
            return false;
        }

        try {
            int easting = Integer.parseInt(eastingString);
            int northing = Integer.parseInt(northingString);
            this.mainChar = mainChar;
            this.subChar = subChar;
            this.easting = easting;
            this.northing = northing;
            this.nDigits = eastingString.length();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public DBPoint getRD() {
        if (!this.isValid()) {
            return null; }

        // The added 0.5 moves to the middle of the cell, and the power of ten scales to five-digit
        // units; for example 123 at nDigits 3 becomes 12350.
        double e = this.easting + 0.5d;
        double n = this.northing + 0.5d;

        e = e * Math.pow(10.0d, 5.0d - nDigits);
        n = n * Math.pow(10.0d, 5.0d - nDigits);
        // 400e3 places the northing in the top sub row, because the sub-row step below subtracts
        // downward from there.
        n += 400e3d;

        // shift according to main character
        if (('T' == mainChar) || ('O' == mainChar) || ('J' == mainChar)) {
            e += 500e3; }
        if (('N' == mainChar) || ('O' == mainChar)) {
            n += 500e3; }
        if (('H' == mainChar) || ('J' == mainChar)) {
            n += 1000e3; }

        // shift for subsquare
        int z = OSNGPoint.SUB_CHARS.indexOf(subChar);
        if (z < 0) {
            return null; }
        e = e + (100e3 * (z % 5));
        n = n - (100e3 * (z / 5));

        return new DBPoint(e, n);
    }

    /**
     * Reverses getRD. For 412345.5 and 267890.5, the main square is (0, 0), so the letter is 'S';
     * the sub columns and rows are 4 and 2, giving ordinal 14, 'P'; easting and northing become
     * 12345 and 67890. Out-of-range input returns false and changes nothing.
     */
    public boolean setRD(DBPoint rdPoint) {
        double rdWestOffset = 0;
        double rdSouthOffset = 0;
        double rdSquareSize = 500e3d;
        int    rdSquareEasting = (int)Math.floor(rdPoint.x / rdSquareSize);
        int    rdSquareNorthing = (int)Math.floor(rdPoint.y / rdSquareSize);

        // Only a 2 by 3 block of main squares has letters; any point outside it is rejected.
        if (!IntTools.inClosedRange(rdSquareEasting, 0, 1)) {
            return false; }
        if (!IntTools.inClosedRange(rdSquareNorthing, 0, 2)) {
            return false; }

        // start coordinates of square
        char mainChar = 'X';  // 88 = 'X'
        if ((rdSquareEasting == 0) && (rdSquareNorthing == 0)) {
            mainChar = 'S'; } else if ((rdSquareEasting == 1) && (rdSquareNorthing == 0)) {
            mainChar = 'T'; } else if ((rdSquareEasting == 0) && (rdSquareNorthing == 1)) {
            mainChar = 'N'; } else if ((rdSquareEasting == 1) && (rdSquareNorthing == 1)) {
            mainChar = 'O'; } else if ((rdSquareEasting == 0) && (rdSquareNorthing == 2)) {
            mainChar = 'H'; } else if ((rdSquareEasting == 1) && (rdSquareNorthing == 2)) {
            mainChar = 'J';
        }

        double  eInSquare = rdPoint.x - (rdWestOffset + (rdSquareEasting * rdSquareSize));
        double  nInSquare = rdPoint.y - (rdSouthOffset + (rdSquareNorthing * rdSquareSize));
        int     subEasting = (int)Math.floor(eInSquare / 100e3d);
        int     subNorthing = (int)Math.floor(nInSquare / 100e3d);
        eInSquare -= (subEasting * 100e3d);
        nInSquare -= (subNorthing * 100e3d);

        // Sub rows count down from the top, so the ordinal is column + 5 * (4 - row); values
        // outside 0..24 have no letter and return false.
        int subSquareOrdinal = (subEasting + 20) - (5 * subNorthing);
        if (subSquareOrdinal < 0) {
            return false; }
        if (subSquareOrdinal >= 25) {
            return false; }

        this.easting = (int)Math.floor(eInSquare);
        this.northing = (int)Math.floor(nInSquare);
        this.mainChar = mainChar;
        this.subChar = OSNGPoint.SUB_CHARS.charAt(subSquareOrdinal);
        this.nDigits = 5;

        return true;
    }


}
