/*
 * Implementers tell rows apart by the `TableRow` they receive.
 */
package nl.teltevex.topogps.table;

/**
 * Told when the button of a button row is pressed.
 */
public interface ButtonRowListener {
    void didPressButton(TableRow row);
}
