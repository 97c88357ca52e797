/*
 * An address search tab that returns one result: the first result that is not an error is passed
 * back as the intent result and the activity finishes, instead of results being collected.
 */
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
     * Error results are ignored: no result is set and the tab stays open.
     */
    protected void procesResult(PositionSearchResultItem result) {
        int type = result.getType();
        if (type != PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_ERROR) {
            setIntentResult(result);
            activity.finish();
        }
    }
}
