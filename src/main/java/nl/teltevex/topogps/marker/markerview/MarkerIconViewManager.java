/*
 * Creates, places and removes the icon views of markers, and finds the active icon view closest to
 * a point. addMarker sets up a fresh view from the marker's icon, centres it on the marker's
 * rounded coordinates and links it to the marker. removeMarker detaches both the view and that
 * link. The marker's icon view reference records ownership, and both methods check it.
 */
package nl.teltevex.topogps.marker.markerview;

import android.content.Context;

import androidx.core.util.Pair;

import nl.teltevex.topogps.layouts.MarkerLayout;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.tools.functional.Predicate;

public class MarkerIconViewManager extends MarkerViewManager<MarkerIconView> {

    private float pixelDensity;
    private Context context;



    public MarkerIconViewManager(Context context, float pixelDensity) {
        super(context);
        this.pixelDensity = pixelDensity;
        this.context = context;
    }

    @Override
    protected final MarkerIconView createNewMarkerViewInstance() {
        return new MarkerIconView(context, pixelDensity);
    }

    public void updatePositions() {
    }


    @Override
    public void addMarker(Marker marker, int markerManagerId, boolean animated) {

        // Removing any existing view first means re-adding a marker replaces its icon rather than
        // showing two.
        if (marker.getIconView() != null) {
            removeMarker(marker, animated);
        }

        MarkerIcon icon = marker.getIcon();
        if (icon == null) return;

        MarkerIconView markerIconView = getFreshMarkerViewInstance();
        markerIconView.setFillColor(icon.fillColor, false);
        markerIconView.setStrokeColor(icon.strokeColor, false);
        markerIconView.setKind(icon.kind);
        markerIconView.setMinimumScale(marker.getMinimumScale());
        markerIconView.setMarkerIdentifier(marker.getMarkerIdentifier());
        markerIconView.setMarkerManagerID(markerManagerId);

        DBPoint point = marker.get_xy();
        if (point == null) return;

        markerIconView.set_xy(point);

        int x = point.rx();
        int y = point.ry();

        // Width and height are in density independent pixels.
        int viewWidth  = Math.round(icon.width  * pixelDensity);
        int viewHeight = Math.round(icon.height * pixelDensity);

        // A 24 by 32 dp icon at density 2 becomes a 48 by 64 px view centred on the marker's x and
        // y.
        MarkerLayout.CenterLayoutParams layoutParams = new MarkerLayout.CenterLayoutParams(viewWidth, viewHeight, x, y);

        marker.setIconView(markerIconView);
        addMarkerView(markerIconView, layoutParams, animated, true);
    }

    @Override
    public void removeMarker(Marker marker, boolean animated) {
        if (marker.getIconView() != null) {
            MarkerIconView markerIconView = marker.getIconView();
            removeMarkerView(markerIconView, animated);
            marker.setIconView(null);
        }
    }


    /**
     * Returns the filtered active icon view nearest to point, or null when there is none or the
     * nearest lies at or beyond maxDistanceInPixels.
     */
    public MarkerIconView findClosestActiveIconViewNear(DBPoint point, double maxDistanceInPixels, Predicate<MarkerIconView> filterPredicate) {
        if (point == null) return null;
        if (activeMarkerViews.size() == 0) return null;

        Pair<Double, MarkerIconView> closestIcon = activeMarkerViews
                .filter(filterPredicate)
                .minimizeDoubleWithElement(value -> {
                    DBPoint markerPoint = value.get_xy();
                    // Views without a position score the largest double, ranking them last.
                    if (markerPoint == null) return Double.MAX_VALUE;
                    return Distance.euclideanSquared(markerPoint, point);
                });

        if (closestIcon == null) return null;
        if (closestIcon.first == null) return null;
        // Squared distances avoid a square root. A limit of 20 px gives 400, so a squared distance
        // of 399 is accepted and exactly 400 is not.
        boolean isWithinReach = (closestIcon.first < maxDistanceInPixels * maxDistanceInPixels);

        if (isWithinReach) {
            return closestIcon.second;
        } else {
            return null;
        }
    }

}
