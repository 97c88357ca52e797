/*
 * Keeps the selected index itself and keeps a Spinner in step with it. onCreateView gives the
 * spinner the adapter and this listener, bind moves the spinner to selectedIndex when that index
 * is in range, and onItemSelected stores a new position and reports it with the row id.
 */
package nl.teltevex.topogps.table;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;

/**
 * A title with a spinner. The adapter may be filled after construction; the selection is applied
 * when the row is shown, and only a selection the user changes is reported.
 */
public class TitleSpinnerRow extends KeyRow implements AdapterView.OnItemSelectedListener {

    private final ArrayAdapter<String> adapter;
    private final SpinnerRowListener listener;
    /**
     * May be out of range, for instance -1 or past an adapter not yet filled; bind then leaves the
     * spinner alone.
     */
    private int selectedIndex;
    private Spinner spinner = null;

    public TitleSpinnerRow(DisplayProperties displayProperties, String title, ArrayAdapter<String> adapter, int selectedIndex, SpinnerRowListener listener) {
        // The row id is 0, so the listener always receives 0 as id.
        super(displayProperties, title, 0);
        this.adapter = adapter;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_spinner;
    }

    @Override
    protected void onCreateView(View view) {
        spinner = view.findViewById(R.id.row_spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void bind() {
        super.bind();
        // Checked on every bind, so an adapter filled later gets the selection the next time the
        // row is bound; false means the spinner doesn't animate.
        if (selectedIndex >= 0 && selectedIndex < adapter.getCount() && spinner.getSelectedItemPosition() != selectedIndex) {
            spinner.setSelection(selectedIndex, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections equal to the stored index, such as the one setSelection in bind causes, are
        // not reported.
        if (position == selectedIndex) return;
        selectedIndex = position;
        if (listener != null) {
            listener.didSelectSpinnerItemPosition(position, getID());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
