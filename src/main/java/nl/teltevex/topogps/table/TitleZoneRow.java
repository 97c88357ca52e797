/*
 * Builds an input row with two edit fields, created in the constructor with empty text, and routes
 * the per-field input checks and the next key by view id. Callers assign the two public predicates
 * and read or write the texts through the getters and setters.
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.tools.functional.Predicate;

/**
 * A title with a zone number field and a zone letters field. Next in the number field moves to the
 * letters; next in the letters goes to the next button listener.
 */
public class TitleZoneRow extends InputRow {

    /**
     * Both predicates are null until a caller sets them.
     */
    public Predicate<String> zoneNumberInputPredicate = null;
    public Predicate<String> zoneCharsInputPredicate = null;
    private final EditField zoneNumber;
    private final EditField zoneChars;

    public TitleZoneRow(DisplayProperties displayProperties, String title) {
        super(displayProperties, title, 0);
        zoneNumber = addField(R.id.row_title_zone_number, "");
        zoneChars = addField(R.id.row_title_zone_chars, "");
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_zone;
    }

    @Override
    protected Predicate<String> predicateFor(int viewID) {
        // Any id other than the number field gets the letters predicate.
        return viewID == R.id.row_title_zone_number ? zoneNumberInputPredicate : zoneCharsInputPredicate;
    }

    @Override
    protected boolean didPressNext(int viewID) {
        if (viewID == R.id.row_title_zone_number) {
            // Returning true tells InputRow that the key was handled; next in the letters field
            // falls through to the superclass.
            zoneChars.requestFocus();
            return true;
        }
        return super.didPressNext(viewID);
    }

    public String getZoneNumber() {
        return zoneNumber.text;
    }

    public void setZoneNumber(String number) {
        zoneNumber.setText(number);
    }

    public String getZoneChars() {
        return zoneChars.text;
    }

    public void setZoneChars(String chars) {
        zoneChars.setText(chars);
    }
}
