/*
 * Shows a screen where the user picks which north the compass uses, true or magnetic, and explains
 * both choices. onCreate builds the list: a spinner row starting from the stored preference, then
 * two description rows taken from string resources, with the magnetic one filled in from the
 * declination passed in the intent. Each spinner selection is written straight to Preferences, so
 * there is no separate save step.
 */
package nl.teltevex.topogps.positionsearch.tab;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;
import java.util.Locale;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.table.FragmentListActivity;
import nl.teltevex.topogps.table.SpinnerRowListener;
import nl.teltevex.topogps.table.TableAdapter;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleDescriptionRow;
import nl.teltevex.topogps.table.TitleSpinnerRow;

public class NorthPickerActivity extends FragmentListActivity implements SpinnerRowListener {

    public static final String  INTENT_KEY_DECLINATION = "declination";
    public static final String  INTENT_KEY_FROM        = "from";

    private Resources           resources;
    private DisplayProperties   displayProperties;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ListView listView = getListView();
        // FOCUS_AFTER_DESCENDANTS lets views inside the rows, such as the spinner, take focus
        // before the list itself does.
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        ArrayList<TableRow> rows = new ArrayList<>();
        TableAdapter tableAdapter = new TableAdapter(this, rows);
        tableAdapter.setAllEnabled(false);
        listView.setAdapter(tableAdapter);

        displayProperties = new DisplayProperties(this);
        resources = this.getResources();

        // Restore preferences
        Preferences preferences = new Preferences(this);
        // The stored value becomes the spinner's initial position, so it indexes the items in the
        // order they are added below: 0 for true north, 1 for magnetic north.
        int north = preferences.getCompassDirectionNorth();

        // setup spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.add(resources.getString(R.string.compass_True_North));
        spinnerAdapter.add(resources.getString(R.string.compass_Magnetic_North));
        TitleSpinnerRow spinnerRow = new TitleSpinnerRow(
                displayProperties,
                resources.getString(R.string.compass_North),
                spinnerAdapter, north, this);
        rows.add(spinnerRow);

        // Add compass descriptions
        Intent intent = getIntent();
        // The declination defaults to 0 when the intent carries none.
        double declination = intent.getDoubleExtra(INTENT_KEY_DECLINATION, 0);
        intent.getStringExtra(INTENT_KEY_FROM);

        TitleDescriptionRow trueNorthDesc = new TitleDescriptionRow(
                resources.getString(R.string.compass_True_North),
                "", 0);
        TitleDescriptionRow magneticNorthDesc = new TitleDescriptionRow(
                resources.getString(R.string.compass_Magnetic_North),
                "", 0);

        // If formatting throws, for instance on a format string that does not match its arguments,
        // both descriptions keep their empty text, because the true north text is set after the
        // magnetic one.
        try {
            // Rounds to two decimals: 1.23456 becomes 123.456, then 123, then 1.23. The default
            // locale decides the decimal separator, and %C appends code point 176 as a character.
            double roundedDeclination = ((double) Math.round(declination * 100)) / 100;
            String roundedDeclinationStr =
                    String.format(Locale.getDefault(), "%.2f%C", roundedDeclination, 176);
            magneticNorthDesc.setDescription(
                    String.format(resources.getString(R.string.compass_MagneticNorthDescription), roundedDeclinationStr)
            );
            trueNorthDesc.setDescription(resources.getString(R.string.compass_TrueNorthDescription));
        } catch (Exception e) {
        }

        rows.add(trueNorthDesc);
        rows.add(magneticNorthDesc);

    }


    @Override
    public void didSelectSpinnerItemPosition(int newSelection, long id) {
        // The selected position index is stored directly as the north setting.
        Preferences preferences = new Preferences(this);
        preferences.setCompassDirectionNorth(newSelection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
} // NorthPickerActivity
