package nl.teltevex.topogps.positionsearch.tab;

import android.app.Activity;
import android.os.Bundle;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;

public class PositionSearchSingleAddressTab extends PositionSearchAddressTab {

    public PositionSearchSingleAddressTab(Bundle savedInstanceState, Activity activity, DisplayProperties displayProperties, TopoGPSApp app, String initialSearchTerm) {
        super(savedInstanceState, activity, displayProperties, app, initialSearchTerm);
    }

    /**
     * Results of type 5 are ignored: no result is set and the tab stays open.
     */
    protected void procesResult(PositionSearchResultItem result) {
        int type = result.getType();
        if (type != 5) {
            setIntentResult(result);
            activity.finish();
        }
    }
}
