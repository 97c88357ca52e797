/*
 * Wires rows to the list: onCreate sets r and app, lets FragmentListActivity set the layout and
 * find the list, then hands rows itself to a TableAdapter, so later changes to rows show up after
 * notifyDataSetChanged.
 */
package nl.teltevex.topogps.table;

import android.content.res.Resources;
import android.os.Bundle;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A list screen of table rows: subclasses fill rows and call adapter.notifyDataSetChanged().
 * Rows with an about button may pass the activity itself as their listener and override
 * didClickOnAboutButtonWithID.
 */
public class TableRowActivity extends FragmentListActivity implements OnAboutClickListener {

    protected final FList<TableRow> rows = new FList<>();
    protected TableAdapter adapter = null;
    protected Resources r;
    protected TopoGPSApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which calls getLayoutResourceID and getListID, so subclass
        // overrides of those can already use r and app.
        r = getResources();
        app = TopoGPSApp.getInstance(this);
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, because setListAdapter needs the list view found there.
        adapter = new TableAdapter(this, rows);
        setListAdapter(adapter);
    }

    @Override
    public void didClickOnAboutButtonWithID(long id) {
    }
}
