/*
 * Holds a grid reference made of a zone number, a band letter, a column and row letter for a 100
 * km square, and an easting and northing inside that square with nDigits digits each. The static
 * mgrs method builds one from a UTMPoint by splitting off the 100 km square and turning its column
 * and row numbers into letters through colCharsIndex and rowCharsIndex. utmCenterOfSquare goes the
 * other way: utmCol and utmRow recover the square numbers from the letters, and centerOfSquare
 * expands the digits to the middle of the cell they describe. setEastingNorthing,
 * getEastingNorthingString, toString and formatGridLabel parse and print the digit part.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

import java.util.Locale;

public class MGRSPoint {

    /**
     * Position in each alphabet string is the numeric value used by the letter arithmetic below,
     * so the order of letters matters.
     */
    public static final String ACCEPTABLE_ZONE_CHARS = "CDEFGHJKLMNPQRSTUVWX";   // I and O not used
    public static final String ACCEPTABLE_COL_CHARS  = "ABCDEFGHJKLMNPQRSTUVWXYZ";// I and O not used
    public static final String ACCEPTABLE_ROW_CHARS  = "ABCDEFGHJKLMNPQRSTUV";    // I and O not used
    public int     zoneNumber = 1;
    public char    zoneChar   = 'C';
    public char    rowChar    = 'A';
    public char    colChar    = 'A';
    public int     easting    = 0;
    public int     northing   = 0;
    /**
     * nDigits drives both parsing and printing; centerOfSquare and mgrs always produce 5.
     */
    public int     nDigits    = 5; // 0-5, number of digits for easting and for northing

    /**
     * Splits an even-length digit string in half; for example "12345678" gives nDigits 4, easting
     * 1234 and northing 5678. An odd length returns false and changes nothing, and an empty string
     * sets nDigits 0 with zero values. Non-numeric halves make Integer.parseInt throw
     * NumberFormatException rather than return false, and nDigits has already been updated by
     * then.
     */
    public boolean setEastingNorthing(String eastingNorthingString) {
        eastingNorthingString = eastingNorthingString.trim();
        int length = eastingNorthingString.length();
        if (length % 2 != 0) {
            return false; }

        nDigits = length / 2;
        if (nDigits == 0) {
            easting = 0; northing = 0;
            return true; }

        String e = eastingNorthingString.substring(0, nDigits);
        String n = eastingNorthingString.substring(nDigits, length);

        easting  = Integer.parseInt(e);
        northing = Integer.parseInt(n);
        return true;
    }

    public String getEastingNorthingString() {
        return this.formatElement(this.easting, this.nDigits) + this.formatElement(this.northing, this.nDigits);
    }

    /**
     * Scales a value of nDigits digits to five-digit units and adds half a cell to reach the
     * middle; for example nDigits 3 and 123 give 12350. nDigits 0 gives 50000, the middle of the
     * whole 100 km square, and nDigits 5 returns the value unchanged.
     */
    private int centerElement(int element) {
        if (nDigits == 0) {
            element = 50000; } else if (nDigits == 1) {
            element = element * 10000 + 5000; } else if (nDigits == 2) {
            element = element * 1000 + 500; } else if (nDigits == 3) {
            element = element * 100 + 50; } else if (nDigits == 4) {
            element = element * 10 + 5;
        }
        return element;
    }

    /**
     * Returns a new point at five-digit precision, so later code can treat easting and northing as
     * offsets within the 100 km square.
     */
    public MGRSPoint centerOfSquare() {
        MGRSPoint mgrsPoint = new MGRSPoint();
        mgrsPoint.easting = centerElement(easting);
        mgrsPoint.northing = centerElement(northing);
        mgrsPoint.zoneNumber = zoneNumber;
        mgrsPoint.zoneChar = zoneChar;
        mgrsPoint.colChar = colChar;
        mgrsPoint.rowChar = rowChar;
        mgrsPoint.nDigits = 5;
        return mgrsPoint;
    }

    public boolean isValid() {
        return this.isValidZoneNumber() && this.isValidZoneChar() && this.isValidColChar() && this.isValidRowChar() && this.isValidEastingNorthing();
    }

    public boolean isValidEastingNorthing() {
        if (nDigits < 0) {
            return false; }
        if (nDigits > 5) {
            return false; }

        if (easting < 0) {
            return false; }
        if (northing < 0) {
            return false; }

        // Math.round keeps a floating-point result of pow from falling just short of the power of
        // ten; nDigits 3 allows values 0 to 999.
        int maxValue = (int)Math.round(Math.pow(10.0d, nDigits));
        if (easting >= maxValue) {
            return false; }
        if (northing >= maxValue) {
            return false; }

        return true;
    }

    public boolean isValidZoneNumber() {
        if (this.zoneNumber < 1) {
            return false; } else if (this.zoneNumber > 60) {
            return false; } else {
            return true; }
    }

    public boolean isValidZoneChar() {
        return ACCEPTABLE_ZONE_CHARS.contains(String.valueOf(this.zoneChar));
    }

    public boolean isValidRowChar() {
        return ACCEPTABLE_ROW_CHARS.contains(String.valueOf(this.rowChar));
    }

    public boolean isValidColChar() {
        return ACCEPTABLE_COL_CHARS.contains(String.valueOf(this.colChar));
    }

    /**
     * Builds a mask such as "%04d" so that leading zeros are kept; a count of zero or less yields
     * an empty string.
     */
    private String formatElement(int element, int nDigits) {
        if (nDigits <= 0) {
            return ""; }
        String formatMask = String.format(Locale.US, "%%0%dd", nDigits);
        return String.format(Locale.US, formatMask, element);
    }

    public String toString() {
        String eastingString = formatElement(easting, nDigits);
        String northingString = formatElement(northing, nDigits);
        // trim removes the trailing spaces that are left when nDigits is 0 and both digit strings
        // are empty.
        return String.format(Locale.US, "%d%c  %c%c  %s  %s", zoneNumber, zoneChar, colChar, rowChar, eastingString, northingString).trim();
    }

    public String formatGridLabel(int nDigitsLabels) {
        String result = String.format(Locale.US, "%d%c  %c%c", zoneNumber, zoneChar, colChar, rowChar);
        if (nDigitsLabels <= 0) {
            return result;
        }
        // Drops the lowest nDigits minus nDigitsLabels digits; for example easting 12345 at
        // nDigits 5 with nDigitsLabels 2 gives 12.
        int e = (int) Math.floor(easting / Math.pow(10.0d, (nDigits - nDigitsLabels)));
        int n = (int) Math.floor(northing / Math.pow(10.0d, (nDigits - nDigitsLabels)));
        String es = formatElement(e, nDigitsLabels);
        String ns = formatElement(n, nDigitsLabels);

        result = String.format(Locale.US, "%s\n%s%s", result, es, ns);
        return result;
    }

    /**
     * Returns null when the UTM point fails isValid or a computed letter index falls outside its
     * alphabet. For example, easting 456789 and northing 5678901 give col100km 4, row100km 56,
     * easting 56789 and northing 78901.
     */
    public static MGRSPoint mgrs(UTMPoint utmPoint) {
        if (!utmPoint.isValid()) {
            return null; }
        MGRSPoint result = new MGRSPoint();
        result.zoneChar = utmPoint.zoneChar;
        result.zoneNumber = utmPoint.zoneNumber;
        result.nDigits = 5;

        int col100km = (int) Math.floor(utmPoint.easting / 100e3);
        int row100km = (int) Math.floor(utmPoint.northing / 100e3);
        result.easting = (int) Math.floor(utmPoint.easting - (col100km * 100e3));
        result.northing = (int) Math.floor(utmPoint.northing - (row100km * 100e3));

        try {
            // The IndexOutOfBoundsException thrown by String.charAt for an index outside the
            // alphabet is caught here and turned into a null result.
            result.colChar = colChar(result.zoneNumber, col100km);
            result.rowChar = rowChar(result.zoneNumber, row100km);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

        return result;
    }

    /**
     * Maps a 100 km column number to a letter of the 24-letter column alphabet after a
     * zone-dependent shift; an index outside the alphabet makes charAt throw.
     */
    public static char colChar(int utmZoneNumber, int col100km) throws IndexOutOfBoundsException {
        // For all zones: Columns = ABCDEFGHJKLMNPQRSTUVWXYZ (I, O omitted)
        // 24 symbols, 100km wide

        String allChars = ACCEPTABLE_COL_CHARS;
        // Now 'A' has index 0, 'B' has 1, 'C' has 2 etc.

        col100km = colCharsIndex(utmZoneNumber, col100km);

        return allChars.charAt(col100km);
    }

    private static int colCharsIndex(int utmZoneNumber, int col100km) {
        int zoneOffset;
        // The shift depends on zoneNumber % 3. For column 4, zone 31 gives (4+23)%24 = 3, 'D';
        // zone 32 gives 11, 'M'; zone 33 gives 19, 'V'.
        switch (utmZoneNumber % 3) {
            case 0: zoneOffset = 15; break;
            case 1: zoneOffset = 23; break;
            default: zoneOffset = 7; break;
        }
        col100km += zoneOffset;

        // Only the two larger offsets can pass 23; with col100km 1..8, which
        // UTMPoint.isValidEasting ensures for mgrs, offset 7 yields 8..15.
        if ((utmZoneNumber % 3 == 0) || (utmZoneNumber % 3 == 1)) {
            col100km = col100km % 24; // wrap past 'Z' back to 'A'
        }
        return col100km;
    }

    private static char rowChar(int utmZoneNumber, int row100km) throws IndexOutOfBoundsException {
        String allChars = ACCEPTABLE_ROW_CHARS;

        // 20 row letters, each 100km high; even zones are shifted by 5 letters
        row100km = rowCharsIndex(utmZoneNumber, row100km);
        return allChars.charAt(row100km);
    }

    /**
     * Odd zones use the row number mod 20 directly, while even zones shift it by 5 letters. For
     * row100km 56, an odd zone gives 16 ('S') and an even zone gives 1 ('B').
     */
    private static int rowCharsIndex(int utmZoneNumber, int row100km) {
        switch (utmZoneNumber % 2) {

            case 1: {
                row100km = (row100km % 20);
                break;
            }
            default:
                row100km = ((row100km % 20) + 5) % 20;
                break;
        }
        return row100km;
    }

    /**
     * Converts to UTM and returns the UTM Point of the center of the square
     * @return the UTM point coords
     */
    public final UTMPoint utmCenterOfSquare() {

        // Returns null when any part fails isValid or when a letter cannot be mapped back to a
        // square number.
        if (!this.isValid())
            return null;

        UTMPoint result = new UTMPoint(this.zoneChar, this.zoneNumber);
        int u = this.utmCol();
        int v = this.utmRow();

        if (u < 0) return null;
        if (v < 0) return null;
        MGRSPoint mgrsPoint = this.centerOfSquare();
        // The column and row numbers add back the 100 km multiples, and the extra 0.5 moves to the
        // middle of the smallest unit. For example easting 56789 at five digits with u 4 gives
        // 456789.5.
        result.easting  = mgrsPoint.easting  + u * 100000 + 0.5d;
        result.northing = mgrsPoint.northing + v * 100000 + 0.5d;
        return result;
    }

    private int zoneIndex() {
        return ACCEPTABLE_ZONE_CHARS.indexOf(this.zoneChar);
    }

    /**
     * Reverses the column shift of colCharsIndex: adding 9 undoes 15 and adding 1 undoes 23 (both
     * mod 24), and subtracting 7 undoes 7. For zone 31, 'D' (3) gives 4. In the last case, letters
     * before index 7 give a negative result, which utmCenterOfSquare rejects.
     */
    private int utmCol() {
        int result = ACCEPTABLE_COL_CHARS.indexOf(this.colChar); //0-23
        if (result < 0) return result;
        switch (this.zoneNumber % 3) {
            case 0: result += 9; result = result % 24; break;
            case 1: result++; result = result % 24; break;
            default: result -= 7; break;
        }
        return result;
    }

    /**
     * Both the row letter and the band letter must be found in their alphabets; otherwise -1 is
     * returned, which utmCenterOfSquare turns into null.
     */
    private int utmRow() {
        int rowIndex = ACCEPTABLE_ROW_CHARS.indexOf(this.rowChar);   // 0-19
        int zoneIndex = this.zoneIndex();
        if (rowIndex < 0) return -1;
        if (zoneIndex < 0) return -1;
        rowIndex = utmRow(this.zoneNumber, zoneIndex, rowIndex);
        return rowIndex;
    }

    /**
     * A row letter repeats every 20 rows, so the band picks which cycle applies, and a threshold
     * letter within the band decides between two neighbouring cycles. Odd zones add multiples of
     * 20, and even zones add those multiples minus 5 to undo the 5-letter shift. For example, zone
     * 31, band U (16) and row 'S' (16 > 8) give 16 + 40 = 56. In an even zone, row 'B' (1) in band
     * U gives 1 + 55 = 56.
     */
    public static int utmRow(int zoneNumber, int zoneIndex, int rowIndex) {

        // Maps a row letter index to the 100km row number, depending on the
        // latitude band (zoneIndex) and on whether the zone number is odd or even

        if (zoneNumber % 2 == 1) {
            switch (zoneIndex) {

                case 0:    // C
                    if (rowIndex > 6) rowIndex += 0;
                    else rowIndex += 20;
                    break;
                case 1:    // D
                    if (rowIndex > 14) rowIndex += 0;
                    else rowIndex += 20;
                    break;
                case 2:    // E
                    if (rowIndex > 4) rowIndex += 20;
                    else rowIndex += 40;
                    break;
                case 3:    // F
                    if (rowIndex > 12) rowIndex += 20;
                    else rowIndex += 40;
                    break;
                case 4:    // G
                    rowIndex += 40;
                    break;
                case 5:    // H
                    if (rowIndex > 9) rowIndex += 40;
                    else rowIndex += 60;
                    break;
                case 6:    // J
                    rowIndex += 60;
                    break;
                case 7:    // K
                    if (rowIndex > 9) rowIndex += 60;
                    else rowIndex += 80;
                    break;
                case 8:    // L
                    if (rowIndex > 15) rowIndex += 60;
                    else rowIndex += 80;
                    break;
                case 9:    // M
                    rowIndex += 80;
                    break;
                case 10:    // N
                    break;
                case 11:    // P
                    break;
                case 12:    // Q
                    if (rowIndex > 14) rowIndex += 0;
                    else rowIndex += 20;
                    break;
                case 13:    // R
                    rowIndex += 20;
                    break;
                case 14:    // S
                    if (rowIndex > 10) rowIndex += 20;
                    else rowIndex += 40;
                    break;
                case 15:   // T
                    rowIndex += 40;
                    break;
                case 16:   // U
                    if (rowIndex > 8) rowIndex += 40;
                    else rowIndex += 60;
                    break;
                case 17:   // V
                    if (rowIndex > 16) rowIndex += 40;
                    else rowIndex += 60;
                    break;
                case 18:   // W
                    if (rowIndex > 4) rowIndex += 60;
                    else rowIndex += 80;
                    break;
                case 19:   // X
                    if (rowIndex > 14) rowIndex += 60;
                    else rowIndex += 80;
                    break;
            }
        } else {
            switch (zoneIndex) {

                case 0:    // C
                    if (rowIndex > 12) rowIndex += -5;
                    else rowIndex += 15;
                    break;
                case 1:    // D
                    rowIndex += 15;
                    break;
                case 2:    // E
                    if (rowIndex > 9) rowIndex += 15;
                    else rowIndex += 35;
                    break;
                case 3:    // F
                    if (rowIndex > 18) rowIndex += 15;
                    else rowIndex += 35;
                    break;
                case 4:    // G
                    if (rowIndex > 6) rowIndex += 35;
                    else rowIndex += 55;
                    break;
                case 5:    // H
                    if (rowIndex > 16) rowIndex += 35;
                    else rowIndex += 55;
                    break;
                case 6:    // J
                    if (rowIndex > 4) rowIndex += 55;
                    else rowIndex += 75;
                    break;
                case 7:    // K
                    if (rowIndex > 15) rowIndex += 55;
                    else rowIndex += 75;
                    break;
                case 8:    // L
                    if (rowIndex > 2) rowIndex += 75;
                    else rowIndex += 95;
                    break;
                case 9:    // M
                    if (rowIndex > 12) rowIndex += 75;
                    else rowIndex += 95;
                    break;
                case 10:   // N
                    rowIndex += -5;
                    break;
                case 11:   // P
                    if (rowIndex > 8) rowIndex += -5;
                    else rowIndex += 15;
                    break;
                case 12:   // Q
                    if (rowIndex > 17) rowIndex += -5;
                    else rowIndex += 15;
                    break;
                case 13:   // R
                    if (rowIndex > 6) rowIndex += 15;
                    else rowIndex += 35;
                    break;
                case 14:   // S
                    if (rowIndex > 16) rowIndex += 15;
                    else rowIndex += 35;
                    break;
                case 15:   // T
                    if (rowIndex > 4) rowIndex += 35;
                    else rowIndex += 55;
                    break;
                case 16:   // U
                    if (rowIndex > 13) rowIndex += 35;
                    else rowIndex += 55;
                    break;
                case 17:   // V
                    if (rowIndex > 2) rowIndex += 55;
                    else rowIndex += 75;
                    break;
                case 18:   // W
                    if (rowIndex > 10) rowIndex += 55;
                    else rowIndex += 75;
                    break;
                case 19:   // X
                    if (rowIndex > 3) rowIndex += 75;
                    else rowIndex += 95;
                    break;
            }
        }

        return rowIndex;
    }
}
