/*
 * A coordinate tab that returns one result: no cache saving, no repeated entry and no saving of
 * the input type. A valid coordinate is passed back to the caller as an intent result.
 */
package nl.teltevex.topogps.positionsearch.tab;

import android.app.Activity;
import android.os.Bundle;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.waypoint.Waypoint;

public class PositionSearchSingleCoordinateTab extends PositionSearchCoordinateTab {

    public PositionSearchSingleCoordinateTab(Bundle savedInstanceState, Activity activity, DisplayProperties displayProperties, TopoGPSApp app) {
        super(savedInstanceState, activity, displayProperties, app,false);
        // These switches are set after the parent constructor has already run, so they only affect
        // later OK, focus and type-change handling.
        saveResultsIntoWaypointCache = false;
        allowMultipleCoordinateInput = false;
        useFirstResponderInEditMode = true;
        saveInputCoordinateTypeIntoPreferences = false;
    }

    /**
     * This replaces the parent's processing, so no waypoint is saved or collected. An invalid
     * coordinate shows a toast and leaves the tab open.
     */
    public void didPressOk() {
        Waypoint w = getWaypoint();
        if (w != null) {
            setIntentResult(new PositionSearchResultItem(w));
            activity.finish();
        } else {
            showInvalidCoordinateMessage();
        }
    }

}
