/*
 * Builds a MapView for a given map and lays it out at an exact width and height at the origin, so
 * screen and map conversions work without a window.
 */
package nl.teltevex.topogps.mapviewmanager;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;

/** A laid-out map view for tests. */
public class TestMapViews {
    public static MapView create(MapID mapID, int width, int height) {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication(), 2f, MapSelector.getMapWithID(mapID));
        mapView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, width, height);
        return mapView;
    }
}
