/*
 * Holds an angle as a sign flag, whole degrees, whole minutes and decimal seconds. setDoubleValue
 * splits a signed decimal value into these parts, getDoubleValue joins them back, and format
 * prints them with a hemisphere letter chosen by the sign.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

import java.util.Locale;

import nl.teltevex.topogps.tools.DoubleTools;

public class DegreeMinutesSeconds {
    public boolean isNegative = false;
    public int     degrees    = 0;
    public int     minutes    = 0;
    public double  seconds    = 0.0d;

    public DegreeMinutesSeconds() {
        super();
    }

    public DegreeMinutesSeconds(double degrees) {
        this.setDoubleValue(degrees);
    }

    public boolean isValid() {
        if (this.degrees < 0) {
            return false; }

        if ((this.minutes < 0) || (this.minutes > 59)) {
            return false; }

        if ((this.seconds < 0.0d) || (this.seconds >= 60.0d)) {
            return false; }

        return true;
    }

    public void setDoubleValue(double degrees) {
        this.isNegative = (degrees < 0.0d);
        if (this.isNegative) {
            degrees = degrees * -1.0d; }
        this.degrees = (int)Math.floor(degrees);
        // Minutes are clamped to 0..59 so that floating-point error in the fraction can never
        // produce 60; any such excess then ends up in seconds.
        this.minutes = (int)Math.floor((degrees - this.degrees) * 60.0d);
        if (this.minutes < 0) {
            this.minutes = 0; }
        if (this.minutes > 59) {
            this.minutes = 59; }
        // Seconds hold the remainder after whole degrees and minutes; for example 5.2575 gives
        // degrees 5, minutes 15 and seconds 27.0.
        this.seconds = 3600.0d * (degrees - this.degrees - (this.minutes / 60.0d));
    }

    public double getDoubleValue() {
        double result = this.degrees + (this.minutes / 60.0d) + (this.seconds / 3600.0d);
        if (this.isNegative) {
            result *= -1.0d; } return result;
    }

    public String format(String positiveLetter, String negativeLetter) {
        int degreesInt = this.degrees;
        int minutesInt = this.minutes;
        double secondsDouble = DoubleTools.round(seconds, 1);
        // Seconds that would print as 60.0 after rounding to one decimal carry into minutes, and
        // minutes that reach 60 then carry into degrees, so 12 degrees 59' 59.97" prints as 13
        // degrees 00' 00.0".
        if (secondsDouble >= (60.0d - (0.5d * 0.1d))) {
            secondsDouble = 0.0d;
            minutesInt++;
        }
        if (minutesInt >= 60) {
            degreesInt++;
            minutesInt = 0; }
        String coordinateLetter = this.isNegative ? negativeLetter : positiveLetter;
        // %02d and %04.1f keep minutes and seconds at a fixed width with leading zeros.
        return String.format(Locale.US, "%s %d%C%02d'%04.1f\"", coordinateLetter, degreesInt, (int)'\u00b0', minutesInt, secondsDouble);
    }
}
