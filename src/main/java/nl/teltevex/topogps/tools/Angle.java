/*
 * Angle arithmetic in degrees on floats.
 */
package nl.teltevex.topogps.tools;

public class Angle {

    // The angle in [0, 360), e.g. -10 gives 350 and 720 gives 0.
    public static float mapTo0to360(float degrees) {
        // Java's % keeps the sign of the dividend, so -10 % 360 is -10, which the next line lifts
        // to 350.
        float result = degrees % 360f;
        return result < 0 ? result + 360f : result;
    }

    // The smallest difference between two directions, in [0, 180]: 350 and 10 give 20.
    public static float degreesDistance(float a, float b) {
        float difference = mapTo0to360(a - b);
        return Math.min(difference, 360f - difference);
    }
}
