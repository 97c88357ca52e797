/*
 * Owns the EditFields of a key row and connects them to listeners. Subclasses call addField in
 * their constructor, onCreateView attaches each field to its view after inflating, and bind pushes
 * the stored values in after the key column. The fields call back through predicateFor,
 * fieldDidChange and didPressNext.
 */
package nl.teltevex.topogps.table;

import android.view.View;

import java.util.ArrayList;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.tools.functional.Predicate;

/**
 * A key row with one or more text fields, found in the layout by their view ids.
 */
public abstract class InputRow extends KeyRow {

    /**
     * Kept in the order addField was called; every id needs a view in the layout, as onCreateView
     * attaches each one.
     */
    protected final ArrayList<EditField> fields = new ArrayList<>();
    private InputChangeListener inputChangeListener = null;
    private NextButtonListener nextButtonListener = null;

    public InputRow(DisplayProperties displayProperties, String key, long id) {
        super(displayProperties, key, id);
    }

    protected EditField addField(int viewID, String text) {
        EditField field = new EditField(this, viewID, text);
        fields.add(field);
        return field;
    }

    public void setInputChangeListener(InputChangeListener inputChangeListener) {
        this.inputChangeListener = inputChangeListener;
    }

    public void setNextButtonListener(NextButtonListener nextButtonListener) {
        this.nextButtonListener = nextButtonListener;
    }

    /**
     * The predicate the text of the given field must pass while typing; null for none.
     */
    protected Predicate<String> predicateFor(int viewID) {
        return null;
    }

    void fieldDidChange(EditField field) {
        if (inputChangeListener != null) {
            inputChangeListener.inputDidChange(this, field.viewID, field.text);
        }
    }

    /**
     * Next key in the given field; returns whether it was handled.
     */
    protected boolean didPressNext(int viewID) {
        if (nextButtonListener == null) return false;
        // Returning true tells the field the action was handled, so the keyboard doesn't act on it
        // itself.
        nextButtonListener.didPressNextButton(this);
        return true;
    }

    public void requestFocusForResourceID(int viewID) {
        for (EditField field : fields) {
            // An id no field has does nothing; a field not yet on screen takes the focus when it
            // is next bound.
            if (field.viewID == viewID) field.requestFocus();
        }
    }

    public void clearFocus() {
        for (EditField field : fields) {
            field.clearFocus();
        }
    }

    @Override
    protected void onCreateView(View view) {
        for (EditField field : fields) {
            field.attach(view.findViewById(field.viewID));
        }
    }

    @Override
    protected void bind() {
        // The key column is bound first, then the fields.
        super.bind();
        for (EditField field : fields) {
            field.bind();
        }
    }
}
