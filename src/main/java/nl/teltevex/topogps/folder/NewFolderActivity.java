/*
 * Shows one editable name row and wires both the action bar's OK and the keyboard's done key to
 * didPressOk. didPressOk trims the input and returns a result only when something is left. Cancel
 * finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package nl.teltevex.topogps.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.misc.CancelOkActionBar;
import nl.teltevex.topogps.misc.CancelOkActionBarListener;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.table.NextButtonListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.table.TitleEditRow;

/**
 * Asks the name of a new folder; OK (or the keyboard's done key) returns it as "newFolderName".
 * An empty name is not accepted.
 */
public class NewFolderActivity extends TableRowActivity implements CancelOkActionBarListener, NextButtonListener {

    private TitleEditRow nameRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new CancelOkActionBar(this).setup(getSupportActionBar(), this, getString(R.string.general_Cancel), getString(R.string.newFolder_create));
        nameRow = new TitleEditRow(new DisplayProperties(this), getString(R.string.newFolder_name), "", true);
        // Makes the keyboard's action key a done key; pressing it arrives at didPressNextButton.
        nameRow.setNextButtonType(EditorInfo.IME_ACTION_DONE);
        nameRow.setNextButtonListener(this);
        rows.add(nameRow);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void didPressCancel() {
        finish();
    }

    @Override
    public void didPressOk() {
        String name = nameRow.getInput().trim();
        // A name that is only whitespace trims to empty and is ignored: the screen stays open and
        // gives no feedback.
        if (name.isEmpty()) return;
        setResult(Activity.RESULT_OK, new Intent().putExtra("newFolderName", name));
        finish();
    }

    @Override
    public void didPressNextButton(TableRow row) {
        didPressOk();
    }
}
