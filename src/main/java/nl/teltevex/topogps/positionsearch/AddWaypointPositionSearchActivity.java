/*
 * Supplies the tabs for a position search that adds waypoints. The first is an address search that
 * allows picking several results and saves them as waypoints; the second is a WGS84 coordinate
 * tab. Both are appended to the list given by the base activity, and preferencesTabKey is set to a
 * key specific to this screen.
 */
package nl.teltevex.topogps.positionsearch;

import android.os.Bundle;

import java.util.ArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchAddressTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchCoordinateTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;

public class AddWaypointPositionSearchActivity extends BasePositionSearchActivity {
    @Override
    protected void initTabs(Bundle savedInstanceState, DisplayProperties displayProperties, TopoGPSApp app, ArrayList<PositionSearchTab> tabs) {
        preferencesTabKey = "ps_wp_tab";
        PositionSearchAddressTab addressTab = new PositionSearchAddressTab(savedInstanceState, this, displayProperties, app, null);
        addressTab.setAllowMultipleSelection(true);
        addressTab.setSaveAsWaypoint(true);
        PositionSearchCoordinateTab coordinateTab = new PositionSearchCoordinateTab(savedInstanceState, this, displayProperties, app, ProjectionID.WGS84, true);
        // Added address first, so it holds index 0 in the tab list.
        tabs.add(addressTab);
        tabs.add(coordinateTab);
    }

}
