/*
 * Called from InputRow.fieldDidChange after a typed edit; text set from code is not reported.
 */
package nl.teltevex.topogps.table;

/**
 * Told after the user changed the text of an input field of a row. viewResourceID is the field's
 * view id; currentText is the text after the change.
 */
public interface InputChangeListener {
    void inputDidChange(TableRow row, int viewResourceID, CharSequence currentText);
}
