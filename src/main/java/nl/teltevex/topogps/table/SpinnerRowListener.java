/*
 * Called from TitleSpinnerRow.onItemSelected with a position that differs from the stored one.
 */
package nl.teltevex.topogps.table;

/**
 * Told when the user selects another spinner item; id is the row's id.
 */
public interface SpinnerRowListener {
    void didSelectSpinnerItemPosition(int position, long id);
}
