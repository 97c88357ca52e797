/*
 * Gives `InputRow` a row with two text fields and a two-entry hemisphere spinner. The hemisphere
 * is held as a position (0 for the first letter, 1 for the second) that outlives the spinner view.
 * `onCreateView` and `bind` push it into the spinner; user selections pull it back and notify the
 * `SpinnerRowListener`. Field texts live in `EditField` objects from `addField`, and each field's
 * input check comes from `predicateFor`.
 */
package nl.teltevex.topogps.table;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.tools.functional.Predicate;

/**
 * A title, a hemisphere spinner (positive letter first, e.g. N/S) and degree and minute fields.
 */
public class DegreeMinutesRow extends InputRow implements AdapterView.OnItemSelectedListener {

    /**
     * Public and settable at any time; `predicateFor` hands out whichever matches the field.
     */
    public Predicate<String> degreesInputPredicate = null;
    public Predicate<String> minutesInputPredicate = null;
    private final ArrayAdapter<String> hemispheres;
    private final EditField degrees;
    private final EditField minutes;
    /**
     * Set from code or by the spinner, and kept even while no spinner view exists.
     */
    private int hemispherePosition = 0;
    private SpinnerRowListener spinnerRowListener = null;
    private Spinner spinner = null;

    public DegreeMinutesRow(DisplayProperties displayProperties, Context context, String title, String positiveLetter, String negativeLetter) {
        this(displayProperties, context, title, positiveLetter, negativeLetter, R.id.row_dm_degrees, R.id.row_dm_minutes);
    }

    /**
     * Subclasses can pass other view IDs for the two fields.
     */
    protected DegreeMinutesRow(DisplayProperties displayProperties, Context context, String title, String positiveLetter, String negativeLetter, int degreesID, int minutesID) {
        super(displayProperties, title, 0);
        hemispheres = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        hemispheres.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The order of adding fixes position 0 to the positive letter and position 1 to the
        // negative one.
        hemispheres.add(positiveLetter);
        hemispheres.add(negativeLetter);
        degrees = addField(degreesID, "");
        minutes = addField(minutesID, "");
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_degree_minutes;
    }

    @Override
    protected Predicate<String> predicateFor(int viewID) {
        // Every ID other than the degrees field's gets the minutes predicate.
        return viewID == degrees.viewID ? degreesInputPredicate : minutesInputPredicate;
    }

    @Override
    protected void onCreateView(View view) {
        super.onCreateView(view);
        spinner = view.findViewById(R.id.row_hemisphere);
        spinner.setAdapter(hemispheres);
        // The stored selection is applied before the listener is attached.
        spinner.setSelection(hemispherePosition, false);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void bind() {
        super.bind();
        // Re-syncs a reused view, or a sign set by code, and only touches the spinner when it
        // differs.
        if (spinner.getSelectedItemPosition() != hemispherePosition) {
            spinner.setSelection(hemispherePosition, false);
        }
    }

    public void setSpinnerRowListener(SpinnerRowListener spinnerRowListener) {
        this.spinnerRowListener = spinnerRowListener;
    }

    /**
     * +1 for the positive letter, -1 for the negative one.
     */
    public int getHemisphereSign() {
        return hemispherePosition == 0 ? 1 : -1;
    }

    public void setHemisphereSign(int sign) {
        // Any negative sign selects the second letter; zero or positive selects the first.
        hemispherePosition = sign < 0 ? 1 : 0;
        // Calls `update()` after storing the new position.
        update();
    }

    public String getDegrees() {
        return degrees.text;
    }

    public void setDegrees(String text) {
        degrees.setText(text);
    }

    public String getMinutes() {
        return minutes.text;
    }

    public void setMinutes(String text) {
        minutes.setText(text);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner also reports the selection set from code; only a change is passed on.
        if (position == hemispherePosition) return;
        hemispherePosition = position;
        if (spinnerRowListener != null) {
            // The listener receives the new position and this row's ID.
            spinnerRowListener.didSelectSpinnerItemPosition(position, getID());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
