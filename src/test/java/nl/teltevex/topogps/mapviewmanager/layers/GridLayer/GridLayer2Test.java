/*
 * Draws the grid layer onto recording canvases under Robolectric's native graphics to check what
 * it draws. lineLongitudes centres a map view, sets a zoom level and turns each vertical path into
 * a longitude. assertSpacing checks that those longitudes are evenly spaced multiples of the grid
 * step. A second test records the text calls to check that MGRS labels come out as two lines at
 * one position. gridLayer has to run first, because setting the grid on the view is what creates
 * the layer.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

import nl.teltevex.topogps.mapviewmanager.TestMapViews;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridLayer2Test {

    /** The longitudes of the vertical lines the layer draws at the given zoom level. */
    private static ArrayList<Double> lineLongitudes(MapView mapView, GridLayer2 layer, int level) {
        // The centre is turned into map x/y once and reused later as the y of every recorded line.
        DBPoint center = mapView.getCoordinate().xyFromWGS(new DBPoint(50.85, 4.35));
        // A scale of 0.9 × pixel density / 2^level lands inside the wanted level: for level 2 that
        // is 0.225 × density. The next assert confirms it.
        mapView.setXYCenter(center, 0.9 * mapView.getPixelDensity() / (1 << level));
        assertEquals(level, mapView.getZoomLevel());
        ArrayList<Double> longitudes = new ArrayList<>();
        // The canvas subclass records paths instead of painting them. Any other drawing call still
        // reaches the real bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                // A path narrower than 0.01 px with some height counts as a vertical grid line;
                // horizontal lines and labels are ignored.
                if (bounds.width() < 0.01 && bounds.height() > 0) {
                    // The recorder assumes the layer draws at pixel x = map x × scale. Dividing by
                    // the scale gives back map x, which is converted at the centre's y.
                    DBPoint xy = new DBPoint(bounds.left / mapView.getScale(), center.y);
                    longitudes.add(mapView.getCoordinate().wgsFromXY(xy).y);
                }
            }
        };
        layer.drawLayer(canvas, mapView.getXYBounds(), level, mapView.getScale(), 0f);
        // Sorting lets assertSpacing compare neighbours, whatever order the layer drew in.
        Collections.sort(longitudes);
        return longitudes;
    }

    private static void assertSpacing(ArrayList<Double> longitudes, double spacing) {
        // Three lines give at least two gaps, so the spacing check compares more than one pair.
        assertTrue(longitudes.size() >= 3);
        for (int i = 0; i < longitudes.size(); i++) {
            // Each longitude must be a whole multiple of the step: 4.35 / 0.01 = 435 leaves 0.
            assertEquals(0, longitudes.get(i) / spacing - Math.round(longitudes.get(i) / spacing), 1e-3);
            // Neighbours must differ by exactly one step, to within 0.1 %, so a skipped or doubled
            // line fails.
            if (i > 0) assertEquals(spacing, longitudes.get(i) - longitudes.get(i - 1), spacing * 1e-3);
        }
    }

    private static GridLayer2 gridLayer(MapView mapView, GridID gridID) {
        // The layer created by setGridLayer is looked up among the children of the rotatable
        // layer; null means none was added.
        mapView.setGridLayer(gridID);
        for (int i = 0; i < mapView.getRotableLayer().getChildCount(); i++) {
            if (mapView.getRotableLayer().getChildAt(i) instanceof GridLayer2) return (GridLayer2) mapView.getRotableLayer().getChildAt(i);
        }
        return null;
    }

    @Test
    public void degreeGridDrawsLinesAtItsSpacingForTheZoomLevel() {
        MapView mapView = TestMapViews.create(MapID.BE_TOPO, 800, 800);
        GridLayer2 layer = gridLayer(mapView, new GridID(ProjectionID.WGS84, GridType.STANDARD));
        // A level-2 tile spans about 1.5 km here, a level-6 one about 25 km.
        assertSpacing(lineLongitudes(mapView, layer, 2), 0.01);
        assertSpacing(lineLongitudes(mapView, layer, 6), 0.1);
    }

    @Test
    public void mgrsLabelsAreDrawnOnTwoLines() {
        MapView mapView = TestMapViews.create(MapID.BE_TOPO, 800, 800);
        GridLayer2 layer = gridLayer(mapView, new GridID(ProjectionID.MGRS_WORLD, GridType.STANDARD));
        // Only used to centre the view at level 2; the longitudes it returns are ignored.
        lineLongitudes(mapView, layer, 2);
        ArrayList<String> lines = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The second line of a label sits one line below the first.
                lines.add(text + " @" + x + "," + (text.startsWith("31U") ? y + paint.getFontSpacing() : y));
            }
        };
        layer.drawLayer(canvas, mapView.getXYBounds(), 2, mapView.getScale(), 0f);
        // Each label gives four entries, so at least eight means at least two labels.
        assertTrue(lines.size() >= 8);
        // Each label: its outline and its text, first "31U  ES", then the 1 km square's digits.
        for (int i = 0; i < lines.size(); i += 4) {
            String[] first = lines.get(i).split(" @"), second = lines.get(i + 2).split(" @");
            assertEquals("31U  ES", first[0]);
            assertTrue(second[0], second[0].matches("\\d{4}"));
            // The positions must match once line one's y has been shifted.
            assertEquals(first[1], second[1]);
        }
    }
}
