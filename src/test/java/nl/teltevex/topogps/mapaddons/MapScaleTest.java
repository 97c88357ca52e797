/*
 * Robolectric test that the map scale bar shows a round length, 1, 2 or 5 times a power of ten in
 * m or km, and that the bar spans that distance on the map. A Canvas subclass records the drawn
 * text and rectangle widths instead of drawing. The bar's pixel width is then compared with the
 * map view's kilometres per pixel at its centre.
 */
package nl.teltevex.topogps.mapaddons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.TestMapViews;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;

@RunWith(RobolectricTestRunner.class)
public class MapScaleTest {

    @Test
    public void barHasARoundLengthOfTheMapsScale() {
        MapView mapView = TestMapViews.create(MapID.BE_TOPO, 400, 600);
        mapView.setWGSCenter(new DBPoint(50.8, 4.4), 2.0);
        MapScale scale = new MapScale(RuntimeEnvironment.getApplication(), FormatSystemOfMeasurement.METRIC,
                new MapLayerProjectionParameters(ProjectionID.WGS84, 0, 0, 1), 2f);
        scale.update(mapView);
        scale.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(28, View.MeasureSpec.EXACTLY));
        scale.layout(0, 0, 300, 28);
        List<String> texts = new ArrayList<>();
        List<Float> widths = new ArrayList<>();
        // Only the text and the rectangle widths are kept; the second rectangle is the bar.
        scale.draw(new Canvas(Bitmap.createBitmap(300, 28, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                widths.add(right - left);
            }
        });

        assertEquals(1, texts.size());
        String[] parts = texts.get(0).split(" ");
        // The label is 1, 2 or 5 followed by zeros, then m or km; the label is also the failure
        // message.
        assertTrue(texts.get(0), parts[0].matches("[125]0*") && parts[1].matches("k?m"));
        // A metre label is converted to kilometres, e.g. 500 m becomes 0.5 km.
        double km = Double.parseDouble(parts[0]) / (parts[1].equals("m") ? 1000 : 1);
        // The bar (the second rectangle) spans that distance on the map, at most 100 points long.
        float bar = widths.get(1);
        // Round lengths step by at most 2.5 (2 to 5), so a bar at most 200 px long is always
        // longer than 200 / 2.5 = 80 px.
        assertTrue(bar <= 200 && bar > 200 / 2.5);
        // Kilometres across 1000 px from the centre, divided by 1000, gives kilometres per pixel.
        double kmPerPixel = mapView.getDistanceInKM(mapView.getXYCenter(), 1000 / mapView.getScale()) / 1000;
        // The bar must cover the label's distance to within 1 %.
        assertEquals(km, bar * kmPerPixel, km * 0.01);
    }
}
