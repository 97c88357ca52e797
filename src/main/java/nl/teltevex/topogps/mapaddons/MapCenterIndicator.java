/*
 * Draws a plus-shaped cross at the middle of its own bounds, rebuilt on every draw so that it
 * follows size changes.
 */
package nl.teltevex.topogps.mapaddons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/** Marks the map centre with a dark cross (placeholder art); it takes no touches. */
@SuppressLint("ViewConstructor")
public class MapCenterIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path cross = new Path();
    private final float pixelDensity;

    public MapCenterIndicator(Context context, float pixelDensity) {
        super(context);
        this.pixelDensity = pixelDensity;
        paint.setColor(0xff202020);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        // Each arm reaches 12 density units from the centre and the bars are 2 units thick: at
        // density 3 each bar is 72 by 6 pixels.
        float arm = 12 * pixelDensity;
        float half = pixelDensity;
        cross.reset();
        // Both bars wind clockwise, so under the path's default non-zero fill their overlap in the
        // middle stays painted.
        cross.addRect(x - arm, y - half, x + arm, y + half, Path.Direction.CW);
        cross.addRect(x - half, y - arm, x + half, y + arm, Path.Direction.CW);
        canvas.drawPath(cross, paint);
    }
}
