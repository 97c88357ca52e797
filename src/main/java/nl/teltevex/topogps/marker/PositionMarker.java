/*
 * Draws a position arrow: a translucent red triangle atop a half-disc, outlined in dark grey with
 * a centre dot. Sizes are fortieths of the view width, and the height only sets the centre.
 * setHeading stores degrees and redraws, and onDraw rotates the canvas about the centre, so the
 * path code always draws the arrow pointing up.
 */
package nl.teltevex.topogps.marker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class PositionMarker extends View {

    private Path path = new Path();
    private Paint innerPaint = new Paint();
    private Paint borderPaint = new Paint();
    private RectF circleRect = new RectF();
    private double heading;

    public PositionMarker(Context context) {
        super(context);
        innerPaint.setARGB(166,255,0,0);
        innerPaint.setStyle(Paint.Style.FILL);

        borderPaint.setARGB(255,51,51,51);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setHeading(double heading) {
        this.heading = heading;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = this.getWidth();
        int h = this.getHeight();
        // At 80 px wide, unit is 2, so the apex sits 34 px above the centre, the radius is 18 px
        // and the border is 6 px wide.
        float unit = w / 40.0f;
        float arrowTop = unit * 17f;
        float radius = unit * 9f;
        float centerX = w/2f;
        float centerY = h/2f;
        canvas.save();

        // The rotation is rounded to whole degrees and undone by restore().
        canvas.rotate(Math.round(heading), centerX, centerY);
        path.reset();
        path.moveTo(centerX, centerY - arrowTop);
        path.lineTo(centerX - radius, centerY);
        path.lineTo(centerX + radius, centerY);
        path.lineTo(centerX, centerY - arrowTop);
        canvas.drawPath(path, innerPaint);

        circleRect.left   = centerX - radius;
        circleRect.right  = centerX + radius;
        circleRect.top    = centerY - radius;
        circleRect.bottom = centerY + radius;
        // Sweeps clockwise from the right, filling the lower half-disc under the triangle's base.
        canvas.drawArc(circleRect, 0, 180, true, innerPaint);

        // Needed because the centre dot leaves this paint in fill mode.
        borderPaint.setStyle(Paint.Style.STROKE);
        path.reset();
        path.moveTo(centerX - radius, centerY);
        path.lineTo(centerX, centerY - arrowTop);
        path.lineTo(centerX + radius, centerY);
        borderPaint.setStrokeWidth(unit*3.0f);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(path, borderPaint);

        borderPaint.setStrokeJoin(Paint.Join.BEVEL);
        // Spans 2 degrees past each end so the arc overlaps the stroked sides.
        canvas.drawArc(circleRect, -2, 184, false, borderPaint);

        borderPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, borderPaint.getStrokeWidth(), borderPaint);

        canvas.restore();
    }


}
