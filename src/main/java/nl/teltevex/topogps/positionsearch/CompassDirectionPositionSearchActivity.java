/*
 * Sets up a two-tab position search: an address tab first and a coordinate tab second. The tab
 * last used on this screen is remembered under its own key.
 */
package nl.teltevex.topogps.positionsearch;

import android.os.Bundle;

import java.util.ArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchSingleAddressTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchSingleCoordinateTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;

public class CompassDirectionPositionSearchActivity extends BasePositionSearchActivity {

    @Override
    protected void initTabs(Bundle savedInstanceState, DisplayProperties displayProperties, TopoGPSApp app, ArrayList<PositionSearchTab> positionSearchTabs) {
        preferencesTabKey = "ps_cd_tab";
        PositionSearchSingleAddressTab addressTab = new PositionSearchSingleAddressTab(
                savedInstanceState, this, displayProperties, app, null);
        PositionSearchSingleCoordinateTab coordinateTab = new PositionSearchSingleCoordinateTab(
                savedInstanceState, this, displayProperties, app);

        // Offers the current position as a default result in the address tab.
        addressTab.addDefaultPositionSearchResultType(PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION);

        // The order of these adds sets the indices 0 and 1 that the saved tab preference refers
        // to.
        positionSearchTabs.add(addressTab);
        positionSearchTabs.add(coordinateTab);
    }
}
