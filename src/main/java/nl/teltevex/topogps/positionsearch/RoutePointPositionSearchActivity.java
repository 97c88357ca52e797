/*
 * Sets up the route point position search screen with three tabs, appended in this order to the
 * list the base activity passes in: single-result address, single coordinate and compass
 * direction. The address tab's only default result type is the current position.
 */
package nl.teltevex.topogps.positionsearch;

import android.os.Bundle;

import java.util.ArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchCompassDirectionTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchSingleAddressTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchSingleCoordinateTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;

public class RoutePointPositionSearchActivity extends BasePositionSearchActivity {

    protected void initTabs(final Bundle savedInstanceState, final DisplayProperties displayProperties, final TopoGPSApp app, final ArrayList<PositionSearchTab> tabs) {
        // Preferences key for this screen's selected tab. It is separate from the "ps_tab" and
        // "ps_ft_tab" keys of the other search screens.
        preferencesTabKey = "ps_rp_tab";

        final PositionSearchSingleAddressTab addressTab = new PositionSearchSingleAddressTab(
                savedInstanceState, this, displayProperties, app, null );
        final PositionSearchSingleCoordinateTab coordinateTab = new PositionSearchSingleCoordinateTab(
                savedInstanceState, this, displayProperties, app);
        final PositionSearchCompassDirectionTab compassTab = new PositionSearchCompassDirectionTab(
                savedInstanceState, this, displayProperties, app);

        // The filter screen also adds everywhere and current map as defaults. This screen offers
        // only the current position.
        addressTab.addDefaultPositionSearchResultType(PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION );

        tabs.add(addressTab);
        tabs.add(coordinateTab);
        tabs.add(compassTab);

    }

}
