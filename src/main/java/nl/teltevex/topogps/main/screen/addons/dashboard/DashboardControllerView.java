/*
 * Lays out the centre button, the panels and the route button side by side across the full height
 * of the dashboard. All three pass their presses to one shared listener. The centre button's title
 * and colour follow the centre state that the owner sets. The system of measurement is passed
 * through to the panels, which are the only part that shows measurements.
 */
package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.location.CenterButtonManager.CenterButtonState;
import nl.teltevex.topogps.mapaddons.TopoButton;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;

/** The dashboard's usual content: the centre button (id 0), the panels and the route list button (id 1). */
@SuppressLint("ViewConstructor")
public class DashboardControllerView extends FixedLayout {
    private final TopoButton centerButton;
    private final TopoButton routeButton;
    private final DashboardPanelManager dashboardPanelManager;

    public DashboardControllerView(Context context, float pixelDensity, int buttonWidth, DashboardPanel.Modus modus,
                                   FormatSystemOfMeasurement systemOfMeasurement, DisplayCoordinates displayCoordinates) {
        super(context, true);
        centerButton = new TopoButton(context, pixelDensity, 0, null, false);
        centerButton.setLayoutParams(new LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT, 0, 0));
        dashboardPanelManager = new DashboardPanelManager(context, pixelDensity, buttonWidth, modus, systemOfMeasurement, displayCoordinates);
        // The panels start one button width from the left. A widthOffset of two button widths
        // leaves room for both buttons: at a width of 1000 with 126-pixel buttons, the panels take
        // 748 pixels and end at 874, where the route button begins.
        LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, buttonWidth, 0);
        panelParams.widthOffset = 2 * buttonWidth;
        dashboardPanelManager.setLayoutParams(panelParams);
        routeButton = new TopoButton(context, pixelDensity, 1, context.getString(R.string.dashboard_routes), false);
        // Anchored to the right edge with zero offsets, so the route button stays flush right at
        // any width.
        routeButton.setLayoutParams(LayoutParams.createAnchorRightBottom(buttonWidth, LayoutParams.MATCH_PARENT, 0, 0));
        addView(centerButton);
        addView(dashboardPanelManager);
        addView(routeButton);
        // Sets the title and colour at once, so the centre button never shows without a title.
        setCenterButtonState(CenterButtonState.NORMAL);
    }

    public DashboardPanelManager getDashboardPanelManager() {
        return dashboardPanelManager;
    }

    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        dashboardPanelManager.setSystemOfMeasurement(systemOfMeasurement);
    }

    public void setTopoButtonListener(TopoButtonListener listener) {
        centerButton.setTopoButtonListener(listener);
        routeButton.setTopoButtonListener(listener);
        // The panel manager receives the same listener as the two buttons, so all presses in the
        // view reach one handler.
        dashboardPanelManager.setTopoButtonListener(listener);
    }

    /** Grey "Center", blue "Follow", green "Rotate". */
    public void setCenterButtonState(CenterButtonState state) {
        // Any state other than FOLLOW and ROTATE, NORMAL included, falls to the grey Center look.
        switch (state) {
            case FOLLOW:
                centerButton.setTitle(getContext().getString(R.string.dashboard_follow));
                centerButton.setShapeColor(0xff2f7fd0);
                break;
            case ROTATE:
                centerButton.setTitle(getContext().getString(R.string.dashboard_rotate));
                centerButton.setShapeColor(0xff2e8b4e);
                break;
            default:
                centerButton.setTitle(getContext().getString(R.string.dashboard_center));
                centerButton.setShapeColor(0xff6b6b6b);
                break;
        }
    }
}
