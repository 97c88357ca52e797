package nl.teltevex.topogps.main.screen;

import android.graphics.Color;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.teltevex.topogps.layouts.AlignableLayout;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.layouts.FixedLayout.LayoutParams;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanel;
import nl.teltevex.topogps.main.screen.addons.menu.Menu;
import nl.teltevex.topogps.main.screen.addons.menu.MenuState;
import nl.teltevex.topogps.mapaddons.MapCenterIndicator;
import nl.teltevex.topogps.mapaddons.MapLabel;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.mapview.ScreenCoverHeightsProvider;
import nl.teltevex.topogps.misc.PointsPixels;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.routeplanner.routeplanview.RoutePlanView;
import nl.teltevex.topogps.routeplanner.routeplanview.RoutePlanViewState;

public class MainScreenElements implements ScreenCoverHeightsProvider {
    /**
     * Turns the point sizes used in layout into pixels, using the screen density given to the
     * constructor.
     */
    private final PointsPixels pointsPixels;

    private final Dashboard dashboard;
    private final MapLabel plannerCopyrightLabel;
    private final MapCenterIndicator mapCenterIndicator;
    private final Menu menu;
    private final RoutePlanView routePlanView;
    private final TextView mapChangeSuggestorView;
    private final ProgressBar importProgressBar;

    private final FixedLayout container;

    /**
     * Pixel margins on each edge, applied by every layout pass and added into the cover heights.
     */
    private int topOffsetInPixels = 0;
    private int bottomOffsetInPixels = 0;
    private int leftOffsetInPixels = 0;
    private int rightOffsetInPixels = 0;


    public MainScreenElements(FixedLayout container, Preferences preferences, float screenDensity, MapViewManager mapViewManager, DashboardPanel.Modus initialDashboardPanelModus, DisplayCoordinates displayPosition){
        super();
        this.pointsPixels = new PointsPixels(screenDensity);

        // Create views
        this.plannerCopyrightLabel = new MapLabel(container.getContext(),screenDensity, AlignableLayout.AlignableLayoutType.TOP);
        // Button type 11 is the id that MainScreenButtonListener maps to the map info screen.
        this.plannerCopyrightLabel.setButtonType(11);

        this.dashboard = new Dashboard(container.getContext(), preferences.getSystemOfMeasurement(), screenDensity, initialDashboardPanelModus, displayPosition);
        this.mapCenterIndicator = new MapCenterIndicator(container.getContext(), screenDensity);

        this.menu = new Menu(container.getContext(), screenDensity);

        this.mapChangeSuggestorView = new TextView(container.getContext());
        // The padding is 10 × density, rounded, e.g. density 2.0 gives 20 px on each side.
        int padding = Math.round(10*screenDensity);
        this.mapChangeSuggestorView.setPadding(padding,padding,padding,padding);
        this.mapChangeSuggestorView.setBackgroundColor(0xbf323232);
        this.mapChangeSuggestorView.setTextColor(Color.WHITE);
        this.mapChangeSuggestorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        this.mapChangeSuggestorView.setText("");
        // LinkMovementMethod lets links in the suggestion text be tapped.
        this.mapChangeSuggestorView.setMovementMethod(LinkMovementMethod.getInstance());
        // Starts hidden with empty text; code elsewhere must set text and visibility through
        // getMapChangeSuggestorView.
        this.mapChangeSuggestorView.setVisibility(View.INVISIBLE);

        this.routePlanView = new RoutePlanView(container.getContext(),mapViewManager, screenDensity);
        this.importProgressBar = new ProgressBar(container.getContext(), null, android.R.attr.progressBarStyleHorizontal);

        // The route plan view shares the dashboard's node list view, whose listener destroy later
        // clears.
        this.routePlanView.setNetworkNodeListView(dashboard.getNetworkNodeListView());
        this.plannerCopyrightLabel.setVisibility(View.INVISIBLE);
        this.container = container;
        this.container.addView(menu);
        this.container.addView(this.dashboard);
        this.container.addView(this.mapCenterIndicator);
        this.container.addView(this.routePlanView);
        this.container.addView(this.mapChangeSuggestorView);
        this.container.addView(this.importProgressBar);
        this.container.addView(this.plannerCopyrightLabel);

        // Runs last, once every view exists and the container is set, because layout touches all
        // of them.
        this.layout();
    }

    /**
     * Clears the node list listener and frees the route plan view and menu. The views stay in the
     * container.
     */
    public void destroy(){
        this.dashboard.getNetworkNodeListView().setListener(null);
        this.routePlanView.destroy();
        this.menu.destroy();
    }

    public void bringToFront(){
        container.bringChildToFront(this.plannerCopyrightLabel);
        container.bringChildToFront(this.menu);
        container.bringChildToFront(this.dashboard);
        container.bringChildToFront(this.mapCenterIndicator);
        container.bringChildToFront(this.routePlanView);
        container.bringChildToFront(this.mapChangeSuggestorView);
        container.bringChildToFront(this.importProgressBar);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            container.requestLayout();
        }

    }

    /**
     * The arguments come in left, right, top, bottom order, which differs from the field order.
     */
    public void setOffsets(int leftOffsetInPixels, int rightOffsetInPixels, int topOffsetInPixels, int bottomOffsetInPixels){
        this.leftOffsetInPixels = leftOffsetInPixels;
        this.rightOffsetInPixels = rightOffsetInPixels;
        this.topOffsetInPixels = topOffsetInPixels;
        this.bottomOffsetInPixels = bottomOffsetInPixels;
        this.layout();
    }


    /**
     * Height is pixels(70) for TALL and any other mode and pixels(48) for LONG, plus the node list
     * height when the dashboard shows it. E.g. LONG with the list hidden gives pixels(48).
     */
    public int getDashboardHeight(){
        int listViewHeigth = this.dashboard.shouldDisplayNodeListView() ? this.dashboard.getNetworkNodeListViewHeightInPixels() : 0;
        int height;
        switch (this.dashboard.getControllerView().getDashboardPanelManager().getModus()){
            case TALL:
                height = this.pointsPixels.pixels(70);
                break;
            case LONG:
                height = this.pointsPixels.pixels(48);
                break;
            default:
                height = this.pointsPixels.pixels(70);
                break;
        }
        return height + listViewHeigth;
    }

    private void layout(){

        int topHeight = this.pointsPixels.pixels(52); // height of menu
        int routePlanViewHeight = this.pointsPixels.pixels(106);
        int routePlanViewCopyrightMargin = this.pointsPixels.pixels(4);
        int routePlanViewCopyrightMarginTop = this.pointsPixels.pixels(2);

        // Dashboard
        updateDashboardLayout();

        // MapCenterIndicator
        int centerSize = this.pointsPixels.pixels(100);
        LayoutParams mapCenterIndicatorLayoutParams = LayoutParams.createAnchorCenter(centerSize, centerSize, 0, 0);
        this.mapCenterIndicator.setLayoutParams(mapCenterIndicatorLayoutParams);

        // TopMenu
        this.menu.setDimensions(topHeight, leftOffsetInPixels, rightOffsetInPixels,topOffsetInPixels);

        // RouteplannerView
        LayoutParams routePlanViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, routePlanViewHeight, leftOffsetInPixels, topOffsetInPixels);
        // The summed side offsets go to FixedLayout as widthOffset, with the view placed at the
        // left and top offsets.
        routePlanViewLayoutParams.widthOffset = leftOffsetInPixels + rightOffsetInPixels;
        this.routePlanView.setLayoutParams(routePlanViewLayoutParams);
        // Runs on every layout pass, so also on each setOffsets call.
        this.routePlanView.setInitialState();

        // ImportProgressBar
        this.importProgressBar.setIndeterminate(false);
        int progressBarHeight = this.pointsPixels.pixels(20);
        int progressBarOffset = this.pointsPixels.pixels(8);
        LayoutParams importProgressBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, progressBarHeight, leftOffsetInPixels, topOffsetInPixels);
        importProgressBarLayoutParams.widthOffset = leftOffsetInPixels + rightOffsetInPixels;
        this.importProgressBar.setLayoutParams(importProgressBarLayoutParams);
        // Shifted up by 8 points from the top offset.
        this.importProgressBar.setTranslationY(-progressBarOffset); // Move up above top.

        // Copyright label
        LayoutParams copyrightLabelLayoutParams = LayoutParams.createAnchorLeftTop(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, leftOffsetInPixels+routePlanViewCopyrightMargin, topOffsetInPixels + routePlanViewHeight + routePlanViewCopyrightMarginTop);
        copyrightLabelLayoutParams.widthOffset = leftOffsetInPixels + rightOffsetInPixels;
        this.plannerCopyrightLabel.setLayoutParams(copyrightLabelLayoutParams);

        // map change suggestor
        LayoutParams mapChangeSuggestorLayoutParams = LayoutParams.createAnchorCenterTop(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0 ,  routePlanViewHeight + topOffsetInPixels);
        // Centered horizontally with its top at the route plan view's bottom, and a widthOffset of
        // 20 points.
        mapChangeSuggestorLayoutParams.widthOffset = this.pointsPixels.pixels(20);
        this.mapChangeSuggestorView.setLayoutParams(mapChangeSuggestorLayoutParams);
    }


    /**
     * Public so that a change in dashboard height (panel mode or node list) can be applied without
     * a full layout. It uses getDashboardHeight and anchors at the left and bottom offsets.
     */
    public void updateDashboardLayout(){
        LayoutParams dashboardLayoutParams = LayoutParams.createAnchorLeftBottom(LayoutParams.MATCH_PARENT, getDashboardHeight(), leftOffsetInPixels, bottomOffsetInPixels);
        dashboardLayoutParams.widthOffset = leftOffsetInPixels + rightOffsetInPixels;
        this.dashboard.setLayoutParams(dashboardLayoutParams);
        this.dashboard.layout();
    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    public Menu getMenu() {
        return menu;
    }

    public MapLabel getPlannerCopyrightLabel() {
        return plannerCopyrightLabel;
    }

    public MapCenterIndicator getMapCenterIndicator() {
        return mapCenterIndicator;
    }

    public RoutePlanView getRoutePlanView() {
        return routePlanView;
    }

    public ProgressBar getImportProgressBar() {
        return importProgressBar;
    }

    @Override
    public int getScreenTopCoverHeightInPixels() {
        // An open route plan view wins over an open menu. E.g. top offset 24 with a 212 px plan
        // view open gives 236, and with both closed only 24.
        if(this.routePlanView.getState() == RoutePlanViewState.OPEN){
            return this.topOffsetInPixels + this.routePlanView.getHeight();
        } else if(menu.getState() == MenuState.OPEN){
            return this.topOffsetInPixels + menu.getHeight();
        }
        return this.topOffsetInPixels;
    }

    @Override
    public int getScreenBottomCoverHeightInPixels() {
        // Uses the dashboard's measured height, which Android reports as 0 before the first
        // layout, rather than getDashboardHeight.
        return this.dashboard.getHeight() + this.bottomOffsetInPixels;
    }

    @Override
    public int getScreenLeftCoverHeighInPixels() {
        return this.leftOffsetInPixels;
    }

    @Override
    public int getScreenRightCoverHeightInPixels() {
        return this.rightOffsetInPixels;
    }

    public TextView getMapChangeSuggestorView() {
        return mapChangeSuggestorView;
    }
}
