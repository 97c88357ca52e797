/*
 * Sets up the main position search screen with three tabs: address, coordinate and compass
 * direction. They are appended in that order to the list the base activity passes to initTabs. The
 * address tab starts with the search query held in app preferences and allows several results to
 * be selected. Its save-as-waypoint setting is also read from preferences.
 */
package nl.teltevex.topogps.positionsearch;

import android.os.Bundle;

import java.util.ArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchAddressTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchCompassDirectionTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchCoordinateTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;

public class PositionSearchActivity extends BasePositionSearchActivity {

    protected void initTabs(final Bundle savedInstanceState, final DisplayProperties displayProperties, final TopoGPSApp app, final ArrayList<PositionSearchTab> tabs) {
        // Preferences key for this screen's selected tab. It is kept apart from the "ps_ft_tab"
        // and "ps_rp_tab" keys of the filter and route point screens.
        preferencesTabKey = "ps_tab";

        final PositionSearchAddressTab addressTab = new PositionSearchAddressTab(
                savedInstanceState, this, displayProperties, app, app.getPreferences().getPositionSearchQuery());

        final PositionSearchCoordinateTab coordinateTab = new PositionSearchCoordinateTab(
                savedInstanceState, this, displayProperties, app, true);

        final PositionSearchCompassDirectionTab compassTab = new PositionSearchCompassDirectionTab(savedInstanceState, this, displayProperties, app);

        addressTab.setAllowMultipleSelection(true);
        addressTab.setSaveAsWaypoint(app.getPreferences().getSaveSearchResultsAsWaypoint());

        // The insertion order gives the tab indices: 0 is address, 1 is coordinate and 2 is
        // compass.
        tabs.add(addressTab);
        tabs.add(coordinateTab);
        tabs.add(compassTab);

    }

}
