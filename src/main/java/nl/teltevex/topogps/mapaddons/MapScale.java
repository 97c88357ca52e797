/*
 * Shows the ground length of a rounded bar. update stores km per screen pixel and asks for a
 * redraw; each onDraw then lets computeBar take the longest bar allowed (100 density units, or the
 * width less 4 units if smaller), round its length down to a 1-2-5 value and shrink the bar to
 * match. A new system of measurement only swaps the formatter and takes effect on the next draw.
 */
package nl.teltevex.topogps.mapaddons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;

/**
 * Scale bar at the right of its area: a black bar of a round length (1, 2 or 5 times a power of
 * ten, in the main unit or below one main unit in the sub unit) with its length above it, on a
 * light band. The map view gives the distance per pixel (update).
 */
@SuppressLint("ViewConstructor")
public class MapScale extends View {
    private static final float MAX_BAR_LENGTH_IN_POINTS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pixelDensity;
    private SystemOfMeasurementFormatter formatter;
    private double kmPerPixel = Double.NaN;
    private String barText;
    private float barLengthInPixels;

    /** The distances come from the map view (update); the projection parameters are not needed. */
    public MapScale(Context context, FormatSystemOfMeasurement systemOfMeasurement, MapLayerProjectionParameters projectionParameters, float pixelDensity) {
        super(context);
        this.pixelDensity = pixelDensity;
        this.formatter = Formatter.createSystemOfMeasureFormatter(systemOfMeasurement);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(9 * pixelDensity);
    }

    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        this.formatter = Formatter.createSystemOfMeasureFormatter(systemOfMeasurement);
        invalidate();
    }

    /** Takes the scale at the map view's centre. */
    public void update(MapView mapView) {
        double pixels = 100;
        // The map view is asked for the ground distance of a 100-pixel span at the centre, passed
        // divided by its scale; dividing the result by 100 gives km per screen pixel.
        kmPerPixel = mapView.getDistanceInKM(mapView.getXYCenter(), pixels / mapView.getScale()) / pixels;
        invalidate();
    }

    /** Sets the bar's text and length in pixels for at most this length; false while the scale is unknown. */
    private boolean computeBar(float maxLengthInPixels) {
        // !(kmPerPixel > 0) is also true for NaN, which kmPerPixel <= 0 would miss, so the initial
        // value draws nothing.
        if (!(kmPerPixel > 0) || maxLengthInPixels <= 0) return false;
        double maxKM = kmPerPixel * maxLengthInPixels;
        double inMainUnit = formatter.lengthInMainUnit(maxKM);
        boolean main = inMainUnit >= 1;
        // With kilometres as main and metres as sub unit, a longest bar worth 0.37 km is below one
        // main unit, so length becomes 0.37 / 0.001 = 370, rounded to 200 m, and the bar gets
        // 200/370 of the allowed pixels.
        double length = main ? inMainUnit : maxKM / formatter.lengthInKMfromSubUnit(1);
        double round = roundDown(length);
        // Values of 1 and above print as whole numbers and smaller ones keep their decimals: 200
        // gives "200", 0.2 gives "0.2".
        barText = (round >= 1 ? String.valueOf(Math.round(round)) : String.valueOf((float) round))
                + " " + (main ? formatter.getMainLengthUnit() : formatter.getSubLengthUnit());
        barLengthInPixels = (float) (maxLengthInPixels * round / length);
        return true;
    }

    /** 1, 2 or 5 times a power of ten, at most the value. */
    private static double roundDown(double value) {
        // Example: 370 has power 100 and leading 3.7, giving 2 × 100 = 200; 0.37 has power 0.1 and
        // gives 0.2.
        double power = Math.pow(10, Math.floor(Math.log10(value)));
        double leading = value / power;
        return (leading >= 5 ? 5 : leading >= 2 ? 2 : 1) * power;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!computeBar(Math.min(getWidth() - 4 * pixelDensity, MAX_BAR_LENGTH_IN_POINTS * pixelDensity))) return;
        float length = barLengthInPixels;
        float right = getWidth() - 2 * pixelDensity;
        float height = getHeight();
        paint.setColor(0xb0ffffff);
        // The light band is wide enough for the longer of bar and text, plus a 2-unit margin, and
        // runs to the view's right edge.
        canvas.drawRect(right - Math.max(length, paint.measureText(barText)) - 2 * pixelDensity, 0, getWidth(), height, paint);
        paint.setColor(0xff000000);
        canvas.drawRect(right - length, height - 4 * pixelDensity, right, height - pixelDensity, paint);
        canvas.drawText(barText, right, height - 5 * pixelDensity, paint);
    }
}
