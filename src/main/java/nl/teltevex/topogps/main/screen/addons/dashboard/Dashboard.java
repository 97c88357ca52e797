/*
 * Builds the dashboard from three children placed in one frame. The constructor fixes the panel
 * height from the panel modus and derives the button width from it. layout stacks the controller
 * and purchase views below the node list. setModus then chooses which of those two is visible.
 * Because layout runs only when called, a change in the node list shows only after layout is
 * called again.
 */
package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;

import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.location.CenterButtonManager.CenterButtonState;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.misc.PointsPixels;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;

/**
 * The bar at the bottom of the map on a translucent dark background: the node list of a network
 * plan (when it has nodes) above the controller view (centre button, panels, route list button),
 * or, while tiles are selected for purchase, the purchase view instead of the controller view.
 * Its height is the panel height (70 points TALL, 48 LONG) plus the node list's while shown.
 */
@SuppressLint("ViewConstructor")
public class Dashboard extends FixedLayout {

    public enum DashboardModus { NORMAL, TILE_PURCHASE }

    private final PointsPixels pointsPixels;
    private final int panelHeight;
    private final NetworkNodeListView networkNodeListView;
    private final DashboardControllerView controllerView;
    private final DashboardPurchaseView purchaseView;
    private DashboardModus modus;

    public Dashboard(Context context, FormatSystemOfMeasurement systemOfMeasurement, float pixelDensity,
                     DashboardPanel.Modus panelModus, DisplayCoordinates displayCoordinates) {
        super(context, true);
        pointsPixels = new PointsPixels(pixelDensity);
        // Example: in LONG modus the panel is 48 points high, converted to pixels; in any other
        // modus it is 70 points.
        panelHeight = pointsPixels.pixels(panelModus == DashboardPanel.Modus.LONG ? 48 : 70);
        // Buttons are 90% of the panel height; for example, a 140-pixel panel gives buttons 126
        // pixels wide.
        int buttonWidth = Math.round(panelHeight * 0.9f);
        setBackgroundColor(0xbf323232);
        networkNodeListView = new NetworkNodeListView(context, pixelDensity);
        controllerView = new DashboardControllerView(context, pixelDensity, buttonWidth, panelModus, systemOfMeasurement, displayCoordinates);
        purchaseView = new DashboardPurchaseView(context, pixelDensity, buttonWidth);
        addView(networkNodeListView);
        addView(controllerView);
        addView(purchaseView);
        // The dashboard starts in NORMAL modus, and layout then places the children for the
        // current node list.
        setModus(DashboardModus.NORMAL);
        layout();
    }

    /** Places the node list and the views below it; call again after the node list changed. */
    public void layout() {
        // Without nodes the list gets height 0 and is GONE, so the controller and purchase views
        // start at the top. With nodes they start 32 points down.
        int listHeight = shouldDisplayNodeListView() ? getNetworkNodeListViewHeightInPixels() : 0;
        networkNodeListView.setVisibility(listHeight > 0 ? VISIBLE : GONE);
        networkNodeListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, listHeight, 0, 0));
        // The controller view and the purchase view share the same frame; only their visibility
        // tells them apart.
        controllerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, panelHeight, 0, listHeight));
        purchaseView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, panelHeight, 0, listHeight));
    }

    public void setModus(DashboardModus modus) {
        this.modus = modus;
        // INVISIBLE rather than GONE keeps both views laid out in the shared frame, so switching
        // modus needs no new layout.
        controllerView.setVisibility(modus == DashboardModus.NORMAL ? VISIBLE : INVISIBLE);
        purchaseView.setVisibility(modus == DashboardModus.TILE_PURCHASE ? VISIBLE : INVISIBLE);
    }

    public DashboardModus getModus() {
        return modus;
    }

    public void setTopoButtonListener(TopoButtonListener listener) {
        controllerView.setTopoButtonListener(listener);
        purchaseView.setTopoButtonListener(listener);
    }

    public void setCenterButtonState(CenterButtonState state) {
        controllerView.setCenterButtonState(state);
    }

    public DashboardControllerView getControllerView() {
        return controllerView;
    }

    public DashboardPurchaseView getPurchaseView() {
        return purchaseView;
    }

    public NetworkNodeListView getNetworkNodeListView() {
        return networkNodeListView;
    }

    public boolean shouldDisplayNodeListView() {
        return networkNodeListView.hasNodes();
    }

    public int getNetworkNodeListViewHeightInPixels() {
        // A fixed 32 points, whatever the number of nodes.
        return pointsPixels.pixels(32);
    }
}
