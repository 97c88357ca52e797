/*
 * Draws text with a halo by painting it in translucent white at every whole-pixel offset in a
 * square around its place, then once in its own colour on top.
 */
package nl.teltevex.topogps.marker.markerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatTextView;

public class OutlinedLabel extends AppCompatTextView {

    private int dxyMax = 1;
    private int dxyMin = -1;
    private int white = Color.argb(80,250,250,250);
    private boolean canInvalidate = true;

    public OutlinedLabel(Context context, float screenDensity) {
        super(context);
        // The halo reach is 1.5 dp rounded. At density 2 it is 3 px, so 7 by 7 = 49 offset passes
        // run.
        dxyMax = (int)Math.round(1.5 * screenDensity);
        dxyMin = -dxyMax;
    }

    @Override
    public void invalidate() {
        // Ignored while onDraw() changes the text colour.
        if (canInvalidate) super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setTextColor requests a redraw, and this flag drops that request so onDraw does not
        // schedule itself again.
        canInvalidate = false;
        int foregroundColor = this.getCurrentTextColor();
        this.setTextColor(white);
        for (int dx = dxyMin; dx <= dxyMax; dx++) {
            for (int dy = dxyMin; dy <= dxyMax; dy++) {
                canvas.translate(dx, dy);
                super.onDraw(canvas);
                canvas.translate(-dx, -dy);
            }
        }
        this.setTextColor(foregroundColor);
        super.onDraw(canvas);
        canInvalidate = true;
    }

}
