/*
 * Holds the state of one text field of an InputRow and mirrors it into an EditText once attach has
 * run; until then the text, hint, input type and any focus request wait here, and bind applies
 * them. The same object is the view's input filter, text watcher and editor action listener.
 * Keystrokes are checked with row.predicateFor, user edits update text and call
 * row.fieldDidChange, and next, done, go or Enter call row.didPressNext. The settingText flag
 * marks text that bind writes, so neither the filter nor the watcher reacts to it.
 */
package nl.teltevex.topogps.table;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import nl.teltevex.topogps.tools.functional.Predicate;

/**
 * One text field of an InputRow: keeps its text while no view is bound, rejects typing that its
 * row's predicate refuses, and passes user edits and the next key to the row. Text set from code
 * is neither filtered nor reported.
 */
class EditField implements TextWatcher, InputFilter, TextView.OnEditorActionListener {

    final int viewID;
    private final InputRow row;
    /**
     * Never null: the constructor and setText turn null into "".
     */
    String text;
    String hint = null;
    /**
     * -1 leaves the input type from the layout as it is.
     */
    int inputType = -1;
    int imeAction = EditorInfo.IME_ACTION_NEXT;
    EditText editText = null;
    /**
     * True only while bind writes text into the view, so filter and afterTextChanged skip that
     * write.
     */
    private boolean settingText = false;
    /**
     * Set when focus is asked for before the view is on screen; the next bind posts the request.
     */
    private boolean pendingFocus = false;

    EditField(InputRow row, int viewID, String text) {
        this.row = row;
        this.viewID = viewID;
        this.text = text == null ? "" : text;
    }

    void attach(EditText editText) {
        this.editText = editText;
        // setFilters replaces the filters the view had, such as a maximum length set in the
        // layout.
        editText.setFilters(new InputFilter[]{this});
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
    }

    void bind() {
        if (editText == null) return;
        // Skipped when the type is already set, so the keyboard isn't reset on every bind.
        if (inputType != -1 && editText.getInputType() != inputType) editText.setInputType(inputType);
        editText.setImeOptions(imeAction);
        editText.setHint(hint);
        // Writing only a differing text keeps the cursor of an unchanged field where it is.
        if (!text.equals(editText.getText().toString())) {
            settingText = true;
            editText.setText(text);
            settingText = false;
        }
        if (pendingFocus) {
            pendingFocus = false;
            // Posted so it runs after the view is attached; if it still isn't, requestFocus sets
            // pendingFocus again and waits for the next bind.
            editText.post(this::requestFocus);
        }
    }

    void setText(String newText) {
        text = newText == null ? "" : newText;
        bind();
    }

    void requestFocus() {
        if (editText == null || !editText.isAttachedToWindow()) {
            pendingFocus = true;
            return;
        }
        editText.requestFocus();
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    void clearFocus() {
        pendingFocus = false;
        if (editText != null) editText.clearFocus();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Predicate<String> predicate = row.predicateFor(viewID);
        if (settingText || predicate == null) return null;
        // The text the field would hold after the edit: for "12" with "3" typed at the end, dstart
        // and dend are both 2 and result is "123". Returning the replaced range of dest keeps the
        // old characters, so a refused insertion adds nothing.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // An empty field is always allowed, so everything can be deleted.
        return result.isEmpty() || predicate.test(result) ? null : dest.subSequence(dstart, dend);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A refused keystroke leaves the text as it was.
        if (settingText || text.equals(editable.toString())) return;
        text = editable.toString();
        row.fieldDidChange(this);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        // Enter sends a down and an up event; only the down goes on, so one press moves on once.
        if (enter && event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || enter) {
            // The row's answer is returned: true consumes the action, false leaves it to the
            // keyboard.
            return row.didPressNext(viewID);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
