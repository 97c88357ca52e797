/*
 * Builds a TitleSubTitleButtonRow with a null subtitle in row_title_button; this constructor takes
 * the id before the listener, and the parent's takes them the other way round.
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

/**
 * A title with a button on the right.
 */
public class TitleButtonRow extends TitleSubTitleButtonRow {

    public TitleButtonRow(String title, String buttonTitle, long id, ButtonRowListener buttonRowListener) {
        super(title, null, buttonTitle, buttonRowListener, id);
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_button;
    }
}
