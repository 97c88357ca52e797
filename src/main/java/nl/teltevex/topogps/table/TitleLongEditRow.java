/*
 * Lets the single field of TitleEditRow grow over several lines in row_title_long_edit, passing
 * null display properties so KeyRow falls back to the system resources.
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

/**
 * A title above a text field whose text wraps over several lines.
 */
public class TitleLongEditRow extends TitleEditRow {

    private static final int MAX_LINES = 6;

    public TitleLongEditRow(String title, String text, boolean focusOnStart, long id) {
        super(null, title, text, focusOnStart, id);
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_long_edit;
    }

    @Override
    protected void bind() {
        // Called first, because EditField.bind may set an input type that would undo the line
        // settings below.
        super.bind();
        // An input type makes the field single-line; the text wraps instead.
        edit.editText.setHorizontallyScrolling(false);
        // Beyond this many lines the text scrolls inside the field.
        edit.editText.setMaxLines(MAX_LINES);
    }
}
