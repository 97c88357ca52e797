/*
 * Holds a marker's fixed data (identifier, map point, optional icon and label, minimum scale) plus
 * two mutable slots for the icon and label views that show it. Marker view managers fill and clear
 * those slots. getLabelLayoutParameters turns the icon's size into pixel gaps, so a MarkerLayout
 * can place the label beside the icon.
 */
package nl.teltevex.topogps.marker;

import android.view.ViewGroup;

import nl.teltevex.topogps.layouts.MarkerLayout;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.waypoint.WaypointLabel;

/**
 * A point on the map (xy) shown by an optional icon and an optional label. The marker remembers
 * the views the marker view managers gave it, so they can take them back.
 */
public class Marker {

    private final int markerIdentifier;
    private final DBPoint xy;
    private final MarkerIcon icon;
    private final MarkerLabel label;
    private final double minimumScale;
    /**
     * Both view slots start null and change only through their setters.
     */
    private MarkerIconView iconView;
    private WaypointLabel labelView;

    public Marker(int markerIdentifier, DBPoint xy, MarkerIcon icon, MarkerLabel label, double minimumScale) {
        this.markerIdentifier = markerIdentifier;
        this.xy = xy;
        this.icon = icon;
        this.label = label;
        this.minimumScale = minimumScale;
    }

    public int getMarkerIdentifier() { return markerIdentifier; }

    public DBPoint get_xy() { return xy; }

    public MarkerIcon getIcon() { return icon; }

    public MarkerLabel getLabel() { return label; }

    public double getMinimumScale() { return minimumScale; }

    public MarkerIconView getIconView() { return iconView; }

    public void setIconView(MarkerIconView iconView) { this.iconView = iconView; }

    public WaypointLabel getLabelView() { return labelView; }

    public void setLabelView(WaypointLabel labelView) { this.labelView = labelView; }

    /**
     * Places the label at the marker's point on the given side, clear of the icon: the gaps are
     * half the icon's size plus 2 dp across and 1 dp up or down.
     */
    public ViewGroup.LayoutParams getLabelLayoutParameters(MarkerLabelPosition position, float density) {
        // Without an icon the gaps shrink to the 2 dp and 1 dp margins alone.
        float halfWidth = icon == null ? 0f : icon.width / 2f;
        float halfHeight = icon == null ? 0f : icon.height / 2f;
        // Example: a 20 dp icon at density 2 gives round((10 + 2) * 2) = 24 px across and
        // round((10 + 1) * 2) = 22 px up or down.
        int horizontalGap = Math.round((halfWidth + 2f) * density);
        int verticalGap = Math.round((halfHeight + 1f) * density);
        return new MarkerLayout.LabelLayoutParams(position, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, xy.rx(), xy.ry(), horizontalGap, verticalGap);
    }
}
