/*
 * Wraps a single EditField under view id row_edit. The setters store an option on the field and
 * call its bind, which does nothing until the row is shown. getInput reads the field's stored
 * text, which follows both typing and setInput.
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.tools.functional.Predicate;

/**
 * A title with one text field. With focusOnStart the field takes the focus once it is shown.
 */
public class TitleEditRow extends InputRow {

    /**
     * Typing that would make the text fail this predicate is refused; null allows all.
     */
    public Predicate<String> inputPredicate = null;
    protected final EditField edit;

    public TitleEditRow(DisplayProperties displayProperties, String title, String initialText, boolean focusOnStart) {
        // Rows made through this constructor get id 0.
        this(displayProperties, title, initialText, focusOnStart, 0);
    }

    protected TitleEditRow(DisplayProperties displayProperties, String title, String initialText, boolean focusOnStart, long id) {
        super(displayProperties, title, id);
        edit = addField(R.id.row_edit, initialText);
        if (focusOnStart) {
            // No view exists yet, so the field only marks the request and takes the focus on its
            // first bind.
            edit.requestFocus();
        }
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_edit;
    }

    @Override
    protected Predicate<String> predicateFor(int viewID) {
        // Given for every view id, as the row has only the one field edit.
        return inputPredicate;
    }

    public void setEditInputType(int inputType) {
        edit.inputType = inputType;
        edit.bind();
    }

    /**
     * The keyboard action shown on the next key, e.g. EditorInfo.IME_ACTION_DONE.
     */
    public void setNextButtonType(int imeAction) {
        edit.imeAction = imeAction;
        edit.bind();
    }

    public String getInput() {
        return edit.text;
    }

    public void setInput(String input) {
        edit.setText(input);
    }

    public String getHint() {
        return edit.hint;
    }

    public void setHint(String hint) {
        edit.hint = hint;
        edit.bind();
    }

    public void requestFocus() {
        edit.requestFocus();
    }
}
