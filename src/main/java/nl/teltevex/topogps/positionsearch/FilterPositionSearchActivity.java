/*
 * Sets up a position search screen with two tabs, an address tab and a coordinate tab, by
 * appending them to the list the base activity passes to initTabs. The address tab is given three
 * default result types: everywhere, current position and current map. getInitialActiveTab reports
 * index 0, which is the address tab.
 */
package nl.teltevex.topogps.positionsearch;

import android.os.Bundle;

import java.util.ArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchSingleAddressTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchSingleCoordinateTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;

public class FilterPositionSearchActivity extends BasePositionSearchActivity {

    protected void initTabs(final Bundle savedInstanceState, final DisplayProperties displayProperties, final TopoGPSApp app, final ArrayList<PositionSearchTab> tabs) {

        // Preferences key for this screen's selected tab. It differs from the "ps_tab" and
        // "ps_rp_tab" keys that the other search screens set.
        preferencesTabKey = "ps_ft_tab";

        final PositionSearchSingleAddressTab addressTab = new PositionSearchSingleAddressTab(
                savedInstanceState, this, displayProperties, app, null );
        final PositionSearchSingleCoordinateTab coordinateTab = new PositionSearchSingleCoordinateTab(
                savedInstanceState, this, displayProperties, app);

        // Each default type is a PositionSearchResultItem constant, so the address tab offers
        // these fixed entries as well as query results.
        addressTab.addDefaultPositionSearchResultType(PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_EVERYWHERE);
        addressTab.addDefaultPositionSearchResultType(PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION );
        addressTab.addDefaultPositionSearchResultType(PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_MAP );

        // The insertion order sets the tab indices: address is 0 and coordinate is 1.
        tabs.add(addressTab);
        tabs.add(coordinateTab);

    }


    /**
     * Index 0 selects the address tab, which initTabs adds first.
     */
    public int getInitialActiveTab()
    { return 0; }

}
