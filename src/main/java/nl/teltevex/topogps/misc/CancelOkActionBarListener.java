/*
 * Callback pair an action bar uses to report which of its two buttons was pressed.
 */
package nl.teltevex.topogps.misc;

/**
 * Told when the Cancel or OK button of a CancelOkActionBar is pressed.
 */
public interface CancelOkActionBarListener {
    void didPressOk();

    void didPressCancel();
}
