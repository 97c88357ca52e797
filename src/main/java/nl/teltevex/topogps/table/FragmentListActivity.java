/*
 * Hosts a ListView: onCreate inflates the layout and looks up the list, and setListAdapter and
 * onItemClick then work on that list. Subclasses override getLayoutResourceID and getListID, which
 * onCreate calls before anything else, and onListItemClick to react to taps.
 */
package nl.teltevex.topogps.table;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import be.rdzl.topo.gps.R;

/**
 * An activity around a list view. onCreate sets the layout getLayoutResourceID gives (subclasses
 * choose theirs there) and passes taps on the list getListID names to onListItemClick.
 */
public class FragmentListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Null until onCreate, and stays null when the layout has no view with the id getListID
     * returns.
     */
    private ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceID());
        listView = findViewById(getListID());
        if (listView != null) {
            // Lets input fields in the rows take the focus.
            listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            listView.setOnItemClickListener(this);
        }
    }

    protected int getLayoutResourceID() {
        return R.layout.table_list_activity;
    }

    protected int getListID() {
        return R.id.table_list;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        // Without a list the adapter is not set anywhere.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Empty by default; called for each tap on a row the adapter reports as enabled.
     */
    protected void onListItemClick(ListView listView, View view, int position, long id) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent is the list view this activity registered on in onCreate, which is why the cast
        // holds.
        onListItemClick((ListView) parent, view, position, id);
    }
}
