/*
 * Wraps the current map view in a frame whose first child is taken to be that map view. After
 * every layout pass of the window it hands that view to one replaceable listener, which is called
 * only when both the listener and a map view are set.
 */
package nl.teltevex.topogps.mapviewmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.tools.functional.Performer;

/**
 * Holds the map view of the current map; a change of map puts the new map view in its place. The
 * screen that shows the container hears after each layout pass which map view it holds.
 */
@SuppressLint("ViewConstructor")
public class MapViewContainer extends FrameLayout {

    private Performer<MapView> layoutListener;

    public MapViewContainer(Context context) {
        super(context);
    }

    /** Null before the first map view. */
    public MapView getMapView() {
        // Only the first child counts, and it is cast to MapView.
        return getChildCount() > 0 ? (MapView) getChildAt(0) : null;
    }

    public void setLayoutListener(Performer<MapView> layoutListener) {
        this.layoutListener = layoutListener;
    }

    /** Call once per window the container goes into (before it is attached to it). */
    public void addOnGlobalLayoutListener() {
        // Each call registers another observer on the current view tree, so calling it twice for
        // one window makes the listener run twice per layout.
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            MapView mapView = getMapView();
            if (layoutListener != null && mapView != null) layoutListener.perform(mapView);
        });
    }
}
