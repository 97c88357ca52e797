/*
 * Draws a red, antialiased ring centred in the view whose radius shows a position's accuracy.
 * didUpdatePosition turns the accuracy into a distance in map XY units once per fix and stores it
 * unscaled. setScale then only rescales the ring and redraws when the scale actually changes.
 * onDraw multiplies the two and caps the radius so the ring stays inside the view.
 */
package nl.teltevex.topogps.mapviewmanager.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.PointsPixels;

public class PositionMarkerAccuracyView extends View {

    private final Paint paint;
    /**
     * Current map scale; the drawn radius is pixelDistance times this.
     */
    private double scale;
    /**
     * Accuracy radius in XY units before scaling.
     */
    private double pixelDistance;
    /**
     * One point in pixels, kept between the ring and the view edge.
     */
    private final int margin;

    public PositionMarkerAccuracyView(Context context, final float density) {
        super(context);

        scale = 1.0;
        pixelDistance = 0;
        PointsPixels pixels = new PointsPixels(density);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(pixels.pixels(2.0f));
        margin = pixels.pixels(1.0f);
    }

    /**
     * Skips invalidation when the scale is unchanged, avoiding redundant redraws.
     */
    public void setScale(double scale) {
        if (this.scale == scale) {
            return;
        }
        this.scale = scale;
        invalidate();
    }

    public void didUpdatePosition(final DBPoint positionWGS, final DBPoint positionXY, double accuracyMeters, final Coordinate coordinate, double newScale) {
        scale = newScale;
        pixelDistance = (float) unscaledPixelDistance(accuracyMeters, positionWGS, positionXY, coordinate);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // In a 200x100 view the centre is (100, 50) and maxRadius is 100, so with a margin of 2
        // the radius is capped at 98.
        final int maxRadius =  Math.max(centerX, centerY);
        int radius = (int) Math.round(pixelDistance * scale);
        if (radius > maxRadius - margin) {
            radius = maxRadius - margin;
        }
        canvas.drawCircle(centerX, centerY, radius, paint);
    }


    private double unscaledPixelDistance(double accuracyMeters, final DBPoint positionWGS, final DBPoint positionXY, final Coordinate coordinate) {
        DBPoint destinationWGS;
        DBPoint destinationXY;
        // A WGS point's x is its latitude; the accuracy is spanned along its y at that latitude.
        double latitudeAdjustmentFactor = Math.cos(Math.toRadians(positionWGS.x));
        // At a cosine of zero the division below would be by zero, so the ring collapses to radius
        // 0.
        if (latitudeAdjustmentFactor == 0) {
            return 0;
        }
        double latitude = positionWGS.x;
        // The accuracy is applied as a longitude offset in degrees, then measured as a
        // straight-line distance in map XY units.
        double longitude = positionWGS.y + ((accuracyMeters / (4.00741558891914e7 * latitudeAdjustmentFactor)) * 360.0);
        destinationWGS = new DBPoint(latitude, longitude);
        destinationXY = coordinate.xyFromWGS(destinationWGS);
        return Distance.euclidean(positionXY, destinationXY);
    }


}
