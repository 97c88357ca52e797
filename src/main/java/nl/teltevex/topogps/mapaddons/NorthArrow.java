/*
 * Rotates the whole view by the map rotation, so the triangle, always drawn pointing up in view
 * coordinates, turns with it; the drawing itself never changes.
 */
package nl.teltevex.topogps.mapaddons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Points to north on a rotated map: a red triangle (placeholder art), hidden while the map is
 * north up.
 */
@SuppressLint("ViewConstructor")
public class NorthArrow extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final float pixelDensity;

    public NorthArrow(Context context, float pixelDensity) {
        super(context);
        this.pixelDensity = pixelDensity;
        paint.setColor(0xffd02020);
        // Starts hidden, as for a map that is north up, until setMapRotation says otherwise.
        setVisibility(INVISIBLE);
    }

    /** The map's rotation in degrees clockwise from north up. */
    public void setMapRotation(float degrees) {
        setRotation(degrees);
        // Rounded to whole degrees before the modulo: 359.6 and -0.4 round to 360 and 0 and hide
        // it, 0.6 shows it; any multiple of 360, negative ones too, hides it.
        setVisibility(Math.round(degrees) % 360 == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float margin = 6 * pixelDensity;
        float width = getWidth();
        float height = getHeight();
        arrow.reset();
        arrow.moveTo(width / 2f, margin);
        arrow.lineTo(width - 2 * margin, height - margin);
        arrow.lineTo(2 * margin, height - margin);
        arrow.close();
        canvas.drawPath(arrow, paint);
    }
}
