/*
 * Sets up a single coordinate tab, so the base class uses the layout without a tab bar. The tab is
 * filled from a waypoint that the caller passes in the intent.
 */
package nl.teltevex.topogps.positionsearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchSingleCoordinateTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;
import nl.teltevex.topogps.waypoint.Waypoint;

public class CoordinateEditActivity extends BasePositionSearchActivity {

        /**
         * Intent extra key under which the caller passes the Waypoint to edit.
         */
        public static final String INTENT_KEY_INITIAL_WAYPOINT = "inwp";

        @Override
        protected void initTabs(Bundle savedInstanceState, DisplayProperties displayProperties, TopoGPSApp app, ArrayList<PositionSearchTab> positionSearchTabs) {

            Intent intent = getIntent();

            Parcelable obj =intent.getParcelableExtra(INTENT_KEY_INITIAL_WAYPOINT);
            // A missing extra, or a parcelable that is not a Waypoint, gives null, which is passed
            // to the tab unchanged.
            Waypoint wp = obj instanceof Waypoint ? (Waypoint)obj : null;

            // With only one tab, any stored index above 0 is clamped back to 0.
            preferencesTabKey = "coordinateedit";

            PositionSearchSingleCoordinateTab coordinateTab = new PositionSearchSingleCoordinateTab(
                    savedInstanceState, this, displayProperties, app);

            coordinateTab.setInitialWaypoint(wp);

            positionSearchTabs.add(coordinateTab);
        }
    }
