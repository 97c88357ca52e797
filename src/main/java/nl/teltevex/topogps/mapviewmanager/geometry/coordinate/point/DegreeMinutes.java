/*
 * Holds an angle as a sign flag, whole degrees and decimal minutes. It converts to and from a
 * signed decimal-degree value and formats the angle with a hemisphere letter chosen by the sign.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

import java.util.Locale;

import nl.teltevex.topogps.tools.DoubleTools;

public class DegreeMinutes {
    public boolean isNegative = false;
    public int     degrees    = 0;
    public double  minutes    = 0.0d;

    public DegreeMinutes() {
        super();
    }

    public DegreeMinutes(double degrees) {
        this.setDoubleValue(degrees);
    }

    public void setDoubleValue(double degrees) {
        this.isNegative = (degrees < 0.0d);
        if (this.isNegative) {
            degrees = degrees * -1.0d;
        }
        // The sign is removed first, so floor works on the magnitude; for example -52.5 gives
        // isNegative true, degrees 52 and minutes 30.0.
        this.degrees = (int)Math.floor(degrees);
        this.minutes = (degrees - this.degrees) * 60.0d;
    }

    public double getDoubleValue() {
        double result = this.degrees + (this.minutes / 60.0d);
        if (this.isNegative) {
            result *= -1.0d; } return result;
    }

    public String format(String positiveLetter, String negativeLetter) {
        int degreesInt = this.degrees;
        double minutesDouble = DoubleTools.round(minutes, 3);
        // Minutes that would print as 60.000 after rounding to three decimals roll into the next
        // degree, so 12 degrees 59.9996 prints as 13 degrees 00.000.
        if (minutesDouble >= (60.0d - (0.5d * 0.001d))) {
            minutesDouble = 0.0d;
            degreesInt++; }
        String coordinateLetter = this.isNegative ? negativeLetter : positiveLetter;
        // %06.3f zero-pads minutes to two integer digits, and Locale.US forces a dot as the
        // decimal separator.
        return String.format(Locale.US, "%s %d%C%06.3f'", coordinateLetter, degreesInt, (int)'\u00b0', minutesDouble);
    }

    public boolean isValid() {
        if (this.degrees < 0) {
            return false; } if (this.minutes < 0.0d) {
            return false;
        } else if (this.minutes >= 60.0d) {
            return false; } return true;
    }
}
