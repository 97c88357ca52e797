/*
 * Adds a third text field for seconds to the degree-minutes row, reusing the parent's degree and
 * minute view ids inside the row_degree_minutes_seconds layout. Typing in the seconds field is
 * checked against secondsInputPredicate, while the other fields keep the checks of the parent row.
 */
package nl.teltevex.topogps.table;

import android.content.Context;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.tools.functional.Predicate;

/**
 * A DegreeMinutesRow with a seconds field.
 */
public class DegreeMinutesSecondsRow extends DegreeMinutesRow {

    /**
     * Tested against the whole seconds text as it would be after each keystroke; null lets any
     * text through.
     */
    public Predicate<String> secondsInputPredicate = null;
    private final EditField seconds;

    public DegreeMinutesSecondsRow(DisplayProperties displayProperties, Context context, String title, String positiveLetter, String negativeLetter) {
        super(displayProperties, context, title, positiveLetter, negativeLetter, R.id.row_dms_degrees, R.id.row_dms_minutes);
        seconds = addField(R.id.row_dms_seconds, "");
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_degree_minutes_seconds;
    }

    @Override
    protected Predicate<String> predicateFor(int viewID) {
        // Matches on view id, so only the seconds field gets secondsInputPredicate.
        return viewID == seconds.viewID ? secondsInputPredicate : super.predicateFor(viewID);
    }

    public String getSeconds() {
        return seconds.text;
    }

    public void setSeconds(String text) {
        seconds.setText(text);
    }
}
