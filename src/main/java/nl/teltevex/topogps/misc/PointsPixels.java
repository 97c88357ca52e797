/*
 * Converts dp to pixels for a fixed density, rounded for int sizes and exact for float ones; for
 * example, 3 dp at density 1.5 gives 4.5, which rounds to 5.
 */
package nl.teltevex.topogps.misc;

// Converts points (density-independent pixels) to pixels for a given pixel density.
public class PointsPixels {

    private final float density;

    public PointsPixels(float density) {
        this.density = density;
    }

    public int pixels(float points) {
        return Math.round(points * density);
    }

    public float pixelsF(float points) {
        return points * density;
    }
}
