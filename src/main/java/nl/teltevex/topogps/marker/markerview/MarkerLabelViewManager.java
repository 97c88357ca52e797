/*
 * Creates and removes the text label views of markers, using one text size and unit for every
 * label it adds. setTextSize only affects labels added afterwards, because the size is applied
 * inside addMarker. Each label's position comes from the marker's own layout parameters for its
 * preferred position.
 */
package nl.teltevex.topogps.marker.markerview;

import android.content.Context;
import android.util.TypedValue;

import nl.teltevex.topogps.layouts.MarkerLayout;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerLabel;
import nl.teltevex.topogps.waypoint.WaypointLabel;

public class MarkerLabelViewManager extends MarkerViewManager<WaypointLabel> {

    private final float pixelDensity;
    private final Context context;
    private int textSizeUnit = TypedValue.COMPLEX_UNIT_SP;
    private float textSize = 18;


    public MarkerLabelViewManager(Context context, float pixelDensity) {
        super(context);
        this.pixelDensity = pixelDensity;
        this.context = context;
    }

    public void setTextSize(int textSizeUnit, float textSize) {
        this.textSizeUnit = textSizeUnit;
        this.textSize = textSize;
    }


    @Override
    protected WaypointLabel createNewMarkerViewInstance() {
        // Padding of 3 by 1 dp, which is 6 px horizontally and 2 px vertically at density 2.
        int paddingH = Math.round(3.0f * pixelDensity);
        int paddingV = Math.round(1.0f * pixelDensity);
        return new WaypointLabel(context, paddingH, paddingV, pixelDensity);
    }

    @Override
    public void addMarker(Marker marker, int markerManagerId, boolean animated) {

        MarkerLabel label = marker.getLabel();

        // Any existing view is removed first, so calling addMarker again replaces the label
        // instead of stacking a second one.
        if (marker.getLabelView() != null) {
            removeMarker(marker, animated);
        }
        // A marker whose label is now null keeps no label view.
        if (label == null) return;

        WaypointLabel labelView = getFreshMarkerViewInstance();
        labelView.setMarkerManagerID(markerManagerId);
        labelView.setText(label.getTitle());
        labelView.setTextSize(textSizeUnit, textSize);

        MarkerLayout.LayoutParams layoutParameters = marker.getLabelLayoutParameters(label.getPreferredPosition(), pixelDensity);
        addMarkerView(labelView, layoutParameters, animated, true);
        marker.setLabelView(labelView);

    }

    @Override
    public void removeMarker(Marker marker, boolean animated) {
        WaypointLabel labelView = marker.getLabelView();
        // Returns without effect when the marker has no label view, so repeated removal does
        // nothing.
        if (labelView == null) return;
        removeMarkerView(labelView, animated);
        marker.setLabelView(null);
    }


    public void updatePositions() {
        // Label views don't need updating.
    }

}
