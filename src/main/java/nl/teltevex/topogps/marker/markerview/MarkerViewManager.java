/*
 * Base for classes that turn markers into views. Subclasses decide how a Marker becomes a view and
 * call addMarkerView and removeMarkerView. This class owns the MarkerLayout, recycles views and
 * keeps every active view at the current rotation. Views move between activeMarkerViews and a
 * pool, and a view enters the pool only after it has left the layout, so a pooled view has no
 * parent.
 */
package nl.teltevex.topogps.marker.markerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import nl.teltevex.topogps.layouts.MarkerLayout;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Shows markers as views in its own MarkerLayout (which the map view holds, see
 * MapScrollView.addMarkerViewManager). Removed views go to a pool and are handed out again.
 * The map turns the views back against its rotation, so they stay upright.
 */
public abstract class MarkerViewManager<V extends View> {

    /**
     * Views that were added and not yet removed; a view that is fading out has already left this
     * list, so rotation changes no longer reach it.
     */
    protected final FList<V> activeMarkerViews = new FList<>();
    private final FList<V> pooledMarkerViews = new FList<>();
    private final MarkerLayout layout;
    /**
     * Kept so that views added later start at the current rotation.
     */
    private float viewRotation = 0f;

    public MarkerViewManager(Context context) {
        layout = new MarkerLayout(context);
        // Markers lie anywhere on the map, far outside the layout's own bounds.
        layout.setClipChildren(false);
    }

    public MarkerLayout getLayout() { return layout; }

    protected abstract V createNewMarkerViewInstance();

    public abstract void addMarker(Marker marker, int markerManagerId, boolean animated);

    public abstract void removeMarker(Marker marker, boolean animated);

    protected V getFreshMarkerViewInstance() {
        // A null from the pool means there is no view to reuse, so a new one is created.
        V view = pooledMarkerViews.removeLast();
        return view != null ? view : createNewMarkerViewInstance();
    }

    /** An animated view fades in; onTop puts it above the views shown so far, else below them. */
    protected void addMarkerView(V view, ViewGroup.LayoutParams layoutParams, boolean animated, boolean onTop) {
        view.setRotation(viewRotation);
        // Alpha is always set here, which also resets a pooled view that its fade-out left at 0.
        view.setAlpha(animated ? 0f : 1f);
        // Index 0 is drawn first and so lies beneath the others; -1 appends the view, which draws
        // it on top.
        layout.addView(view, onTop ? -1 : 0, layoutParams);
        activeMarkerViews.add(view);
        if (animated) {
            view.animate().alpha(1f).setDuration(250);
        }
    }

    /** An animated view fades out first; the view is pooled once it has left the layout. */
    protected void removeMarkerView(V view, boolean animated) {
        // A view that is not active returns early, so removing it twice, even during its fade,
        // neither pools it twice nor restarts the fade.
        if (!activeMarkerViews.remove(view)) return;
        // Stops a fade-in that is still running, so it cannot overlap the fade-out or leave the
        // view half transparent.
        view.animate().cancel();
        // The view stays in the layout while it fades, so it remains visible; only release
        // detaches it and pools it.
        Runnable release = () -> {
            layout.removeView(view);
            pooledMarkerViews.add(view);
        };
        if (animated) {
            view.animate().alpha(0f).setDuration(250).withEndAction(release);
        } else {
            release.run();
        }
    }

    /** Turns every marker view by the given angle (degrees) about its pivot. */
    public void setViewRotation(float viewRotation) {
        this.viewRotation = viewRotation;
        for (V view : activeMarkerViews) {
            view.setRotation(viewRotation);
        }
    }
}
