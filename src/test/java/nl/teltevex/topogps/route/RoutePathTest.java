/*
 * Tests how RoutePath splits a line into tiles and where it draws distance markers. The tile test
 * compares crossedTiles with a line worked out by hand. The marker test builds a RouteWithPath for
 * a short route along one meridian on the BE_TOPO map. It computes the path first in metric and
 * then in imperial units. It captures the filled circles drawn by
 * drawDirectionArrowsInCanvasAtLevel to count the markers and locate them.
 */
package nl.teltevex.topogps.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.paths.ColRowPair;

@RunWith(RobolectricTestRunner.class)
public class RoutePathTest {

    @Test
    public void aLineIsCutIntoExactlyTheTilesItCrosses() {
        // Worked line with tile size 100: y = 10 + 0.5(x - 10). It starts in (0,0), reaches x=100
        // at y=55 to enter (1,0), reaches y=100 at x=190 to enter (1,1), then reaches x=200 at
        // y=105 to enter (2,1), where (250,130) ends.
        ArrayList<ColRowPair> tiles = RoutePathTiles.crossedTiles(new DBPoint(10, 10), new DBPoint(250, 130), 100);
        ArrayList<ColRowPair> expected = new ArrayList<>();
        expected.add(new ColRowPair(0, 0));
        expected.add(new ColRowPair(1, 0));
        expected.add(new ColRowPair(1, 1));
        expected.add(new ColRowPair(2, 1));
        assertEquals(expected, tiles);
    }

    /** The centres of the distance markers the path draws at level 0 and scale 1: map points. */
    private static ArrayList<DBPoint> drawnMarkers(RoutePath path) {
        ArrayList<DBPoint> centres = new ArrayList<>();
        // A bare Canvas with no bitmap is enough, since only the drawCircle arguments are
        // recorded. Only circles drawn with FILL style count as marker centres.
        path.drawDirectionArrowsInCanvasAtLevel(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                if (paint.getStyle() == Paint.Style.FILL) centres.add(new DBPoint(x, y));
            }
        }, 1, 0, 0, 0);
        return centres;
    }

    @Test
    public void distanceMarkersCountTheMainLengthUnit() {
        BaseMap map = MapSelector.getMapWithID(MapID.BE_TOPO);
        // About 2.5 km along a meridian.
        Route route = RouteManagerTest.route(1, 50.800, 4.35, 50.8225, 4.35);
        RouteWithPath withPath = new RouteWithPath(route, map, 2f, true, true, FormatSystemOfMeasurement.METRIC, AngleFormat.DEGREES);
        withPath.computeRoutePath();
        // 2.5 km gives markers at 1 and 2 km. In imperial units the same route is about 1.55
        // miles, so only the 1-mile marker remains.
        assertEquals(2, drawnMarkers(withPath.getRoutePath()).size());
        withPath.setSystemOfMeasurement(FormatSystemOfMeasurement.IMPERIAL);
        // The path is recomputed after the unit changes; the marker count below is checked on the
        // recomputed path.
        withPath.computeRoutePath();
        assertEquals(1, drawnMarkers(withPath.getRoutePath()).size());

        // The marker sits 1 mile (1.609 km) from the start, on the line.
        DBPoint start = withPath.getRoutePath().getXYBoundingBox().getBottomLeft();
        DBPoint end = withPath.getRoutePath().getXYBoundingBox().getTopLeft();
        DBPoint marker = drawnMarkers(withPath.getRoutePath()).get(0);
        assertEquals(1.609344 / 2.502, (start.y - marker.y) / (start.y - end.y), 0.01);
        // Tiles exist up to the map's last zoom level, numberOfZoomLevels - 1, and the level one
        // past it returns null.
        assertNotNull(withPath.getRoutePath().getRoutePathTiles(map.getLayerParameters().numberOfZoomLevels - 1));
        assertNull(withPath.getRoutePath().getRoutePathTiles(map.getLayerParameters().numberOfZoomLevels));
    }
}
