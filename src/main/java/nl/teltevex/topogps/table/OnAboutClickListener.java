/*
 * Implemented by TableRowActivity, whose default handler ignores the click.
 */
package nl.teltevex.topogps.table;

/**
 * Told when the about button of a row is pressed; id is the row's id.
 */
public interface OnAboutClickListener {
    void didClickOnAboutButtonWithID(long id);
}
