/*
 * Called from InputRow.didPressNext, which passes the input row itself.
 */
package nl.teltevex.topogps.table;

/**
 * Told when the keyboard's next (or done) key is pressed in an input row.
 */
public interface NextButtonListener {
    void didPressNextButton(TableRow row);
}
