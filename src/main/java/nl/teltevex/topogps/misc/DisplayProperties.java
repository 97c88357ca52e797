/*
 * Wraps DisplayMetrics for pixel conversions. The density used can be given explicitly and then
 * differ from the metrics' own; all conversions use that density, while the display size always
 * comes from the metrics.
 */
package nl.teltevex.topogps.misc;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

// Display size and point (dp) / scaled point (sp) to pixel conversions.
public class DisplayProperties {

    private final DisplayMetrics metrics;
    private final float density;

    public DisplayProperties(Context context) {
        this(context.getResources());
    }

    public DisplayProperties(Resources resources) {
        metrics = resources.getDisplayMetrics();
        density = metrics.density;
    }

    // Display size from the system, with the given pixel density.
    public DisplayProperties(float density) {
        // Resources.getSystem gives the system-wide metrics, not those of any activity.
        metrics = Resources.getSystem().getDisplayMetrics();
        this.density = density;
    }

    public float getPixelDensity() {
        return density;
    }

    public int pointsToPixels(float points) {
        // Example: 10 dp at density 2.75 is 27.5, which rounds to 28.
        return Math.round(points * density);
    }

    public float pointsToPixelsF(float points) {
        return points * density;
    }

    // Text sizes: scaled points follow the user's font scale.
    public float scaledPointsToPixels(float scaledPoints) {
        // applyDimension scales by the metrics' font-scaled density, and multiplying by density /
        // metrics.density moves the result to this object's density. Example: metrics density 2,
        // font scale 1 and density 3 turn 10 sp into 20 * 3 / 2 = 30 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, scaledPoints, metrics) * density / metrics.density;
    }

    public int getDisplayWidth() {
        return metrics.widthPixels;
    }

    public int getDisplayHeight() {
        return metrics.heightPixels;
    }

    public int getDisplayWidthInPoints() {
        // Example: 1080 px at density 2.625 is 411.43, which rounds to 411 dp.
        return Math.round(metrics.widthPixels / density);
    }
}
