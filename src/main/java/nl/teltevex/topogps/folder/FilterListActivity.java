/*
 * Drives a list screen that either browses a folder or shows the items a filter keeps, switching
 * between the two through FilterState. onCreate restores the filter and its state from the saved
 * bundle before the inherited setup runs. It then wires the bottom bar to the filter screen and
 * the floating button to flip the state. Every change goes through changeFilter, which calls
 * didUpdateFilterState and then the subclass's refreshAllRows; onStart also calls refreshAllRows.
 * Subclasses read the filter through getCurrentFilter, which fills in the live position and map
 * bounds only while the filter is on, and they build the navigation bar with the
 * setFilterNavigationBar methods.
 */
package nl.teltevex.topogps.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.tools.ActivityTools;

/**
 * Base of the list screens that show a folder (filter DISABLED) or the items their filter keeps
 * (ENABLED). Above the list the navigation bar shows the folder path, one button per folder tagged
 * with its LID, or the filter description; the bottom bar opens the filter screen and the floating
 * action button switches the filter on and off. Subclasses set filter, filterState and
 * showBottomBar before super.onCreate; the rows are rebuilt on every start.
 */
public abstract class FilterListActivity<F extends Filter> extends TableRowActivity {

    /** Request code of the filter screen; distinct from the subclasses' request codes. */
    protected static final int FILTER_EDIT_REQUEST_ID = 125;
    /**
     * Bundle keys for the instance state. The filter is stored as a Parcelable, so F must
     * implement Parcelable or the cast in onSaveInstanceState fails.
     */
    private static final String FILTER_KEY = "filter";
    private static final String FILTER_STATE_KEY = "filterState";

    /**
     * The criteria last set. They are kept while the state is DISABLED, so the floating button can
     * switch them back on unchanged.
     */
    protected F filter;
    /**
     * onCreate replaces this default with the saved value. A saved int that matches no state keeps
     * whatever value is here at that moment.
     */
    protected FilterState filterState = FilterState.DISABLED;
    /**
     * When false, onCreate hides the bottom bar and the floating button, and showBottomAppBar and
     * showFloatingActionButton leave them hidden.
     */
    protected boolean showBottomBar = true;
    protected ProgressBar progressBar;

    /**
     * Built only in onCreate from the system of measurement in the preferences, so a later change
     * of that preference shows only in a new instance of the screen.
     */
    private SystemOfMeasurementFormatter formatter;
    private LinearLayout navigationBar;
    private HorizontalScrollView navigationScrollView;
    private BottomAppBar bottomAppBar;
    private FloatingActionButton floatingActionButton;
    /**
     * Text color given to each navigation button as it is created. The setFilterNavigationBar
     * methods set it before making buttons, so the new buttons pick it up.
     */
    private int filterButtonColorResourceID = R.color.button;

    /**
     * Called on every start and after each filter change, so it has to read getCurrentFilter
     * afresh each time rather than keep an earlier result.
     */
    protected abstract void refreshAllRows();

    protected abstract void pushFilterEditActivity();

    protected abstract String getRootFolderTitle();

    /**
     * Receives the tag of a tapped navigation button: a folder LID, or 0 for the single button
     * made by setFilterNavigationBarWithText.
     */
    protected abstract void didClickFilterNavigationBarButtonWithTag(int tag);

    /**
     * Both of these are read by getCurrentFilter on every call. A null result makes the area tests
     * in Filter that need it keep every item.
     */
    protected abstract DBPoint getCurrentPositionWGS();

    protected abstract WGSBounds getMapWGSBounds();

    @Override
    protected int getLayoutResourceID() {
        return R.layout.filter_list_activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // Restoring before super.onCreate puts the saved filter and state in place before the
        // inherited setup runs.
        if (savedInstanceState != null) {
            // A missing key reads as 0, which is DISABLED. A number that matches no state falls
            // back to the value the subclass assigned.
            filterState = FilterState.createWithRawValue(savedInstanceState.getInt(FILTER_STATE_KEY), filterState);
            Parcelable saved = savedInstanceState.getParcelable(FILTER_KEY);
            // A null saved filter leaves whatever filter the subclass assigned.
            if (saved != null) filter = (F) saved;
        }
        super.onCreate(savedInstanceState);
        formatter = Formatter.createSystemOfMeasureFormatter(app.getPreferences().getSystemOfMeasurement());
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(true);
        navigationBar = findViewById(R.id.filter_list_navigation_bar);
        navigationScrollView = findViewById(R.id.filter_list_navigation_scroll);
        progressBar = findViewById(R.id.filter_list_progress_bar);
        bottomAppBar = findViewById(R.id.filter_list_bottom_bar);
        // The bar gets the filter menu, and its taps go to the same handler as the options menu.
        bottomAppBar.replaceMenu(R.menu.filter_list_bottom);
        bottomAppBar.setOnMenuItemClickListener(this::didPressMenuItem);
        floatingActionButton = findViewById(R.id.filter_list_fab);
        // Keeps the same filter and only toggles the state, so switching off and on again restores
        // the last criteria.
        floatingActionButton.setOnClickListener(button -> changeFilter(filter,
                filterState == FilterState.DISABLED ? FilterState.ENABLED : FilterState.DISABLED));
        // Subclasses set showBottomBar before this point. Because the show methods check it too,
        // the bars stay hidden for the life of the screen.
        if (!showBottomBar) {
            hideBottomAppBar();
            hideFloatingActionButton();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rows are rebuilt on every start, so changes made in screens opened from this list appear
        // on return.
        refreshAllRows();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is stored as its raw int, and onCreate maps it back with createWithRawValue.
        outState.putInt(FILTER_STATE_KEY, filterState.getRawValue());
        outState.putParcelable(FILTER_KEY, (Parcelable) filter);
    }

    /** The filter screen answers with the edited filter, which is then switched on. */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass call above. A cancelled filter screen or
        // a missing intent leaves the filter and its state unchanged.
        if (requestCode != FILTER_EDIT_REQUEST_ID || resultCode != Activity.RESULT_OK || data == null) return;
        Parcelable edited = data.getParcelableExtra(FilterEditActivity.FILTER_KEY);
        // An edited filter always turns the filter on, even when it was off before.
        if (edited != null) changeFilter((F) edited, FilterState.ENABLED);
    }

    private void changeFilter(F newFilter, FilterState newState) {
        filter = newFilter;
        filterState = newState;
        // A subclass that overrides didUpdateFilterState should call super, because only the base
        // version invalidates the options menu, and that is what refreshes the new-folder and
        // select items.
        didUpdateFilterState(filterState);
        refreshAllRows();
    }

    /** Told after the filter or its state changed, before the rows are rebuilt. */
    protected void didUpdateFilterState(FilterState filterState) {
        invalidateOptionsMenu();
    }

    /** Stores the filter state and the filter under the given preference keys. */
    protected void saveFilter(String filterStateKey, String filterKey, FilterState filterState) {
        Preferences preferences = app.getPreferences();
        preferences.setFilterState(filterStateKey, filterState);
        // Saves the field filter as it is, whatever state is passed.
        preferences.save(filterKey, filter);
    }

    // ---- Filter and formatting

    /** The filter to apply, told the current position and the map's bounds: null while the filter is off. */
    protected F getCurrentFilter() {
        // Returns the live filter object, so the position and bounds set on it here stay on it
        // after the call.
        F current = filterState == FilterState.ENABLED ? filter : null;
        if (current != null) {
            // Set on every call, so each rebuild filters against the position and map of that
            // moment.
            current.setCurrentPositionWGS(getCurrentPositionWGS());
            current.setMapWGSBounds(getMapWGSBounds());
        }
        return current;
    }

    protected FilterState getFilterState() {
        return filterState;
    }

    protected SystemOfMeasurementFormatter getSystemOfMeasurementFormatter() {
        return formatter;
    }

    // ---- Menus: the folder actions in the options menu, the filter screen in the bottom bar

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.folder_item_list_activity, menu);
        updateMenuItems(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shared with the bottom bar's listener, so the up button and the filter action behave the
        // same from either menu.
        return didPressMenuItem(item) || super.onOptionsItemSelected(item);
    }

    protected boolean didPressMenuItem(MenuItem item) {
        if (ActivityTools.finishOnUp(this, item)) return true;
        if (item.getItemId() == R.id.filter_list_action_edit_filter) {
            pushFilterEditActivity();
            return true;
        }
        return false;
    }

    /**
     * New folders go into the folder shown, so that action needs the filter off; selecting needs
     * a row of an item, not the placeholder of an empty result (ID -1).
     */
    protected void updateMenuItems(Menu menu) {
        MenuItem newFolder = menu.findItem(R.id.folder_item_list_action_new_folder);
        // Hidden rather than disabled while the filter is on.
        if (newFolder != null) newFolder.setVisible(filterState == FilterState.DISABLED);
        MenuItem select = menu.findItem(R.id.folder_item_list_action_select);
        // Only row 0 is checked, because the placeholder row stands alone. An empty result
        // therefore has rows.size() of 1, but its ID of -1 keeps select disabled.
        if (select != null) select.setEnabled(rows.size() > 0 && rows.get(0).getID() >= 0);
    }

    // ---- Navigation bar

    /** One button with tag 0: the root folder, or with the filter on the filter screen. */
    protected void setFilterNavigationBarWithText(String text) {
        // Clearing first means the bar never mixes an old path with the new text.
        navigationBar.removeAllViews();
        addNavigationButton(text, 0);
    }

    /** A button per folder from the root folder down to the current one, tagged with its LID. */
    protected void setFilterNavigationBarWithFolderItemTree(ArrayList<FolderItem> folderTree, int colorResourceID) {
        // The color is stored before the buttons are made, because addNavigationButton reads it.
        filterButtonColorResourceID = colorResourceID;
        navigationBar.removeAllViews();
        for (int i = 0; i < folderTree.size(); i++) {
            FolderItem folder = folderTree.get(i);
            // Index 0 is the root and gets the subclass's root title instead of its own. Each tag
            // is the folder's LID, so a tap tells the subclass which folder to open.
            addNavigationButton(i == 0 ? getRootFolderTitle() : folder.getTitle(), folder.getLID());
        }
        // Posted so that the scroll runs after the new buttons are laid out. It scrolls to the
        // right end, keeping the last button (the current folder) in view.
        navigationScrollView.post(() -> navigationScrollView.fullScroll(View.FOCUS_RIGHT));
    }

    protected void setFilterNavigationBarWithFilterDescription(String description, int colorResourceID) {
        filterButtonColorResourceID = colorResourceID;
        setFilterNavigationBarWithText(description);
    }

    protected void setFilterButtonColor(int colorResourceID) {
        filterButtonColorResourceID = colorResourceID;
        // Recolors the buttons already shown, while the stored color applies to buttons added
        // later.
        for (int i = 0; i < navigationBar.getChildCount(); i++) {
            ((Button) navigationBar.getChildAt(i)).setTextColor(getColor(colorResourceID));
        }
    }

    private void addNavigationButton(String text, int tag) {
        // The borderless style plus setAllCaps(false) shows titles as typed instead of
        // upper-cased.
        Button button = new Button(this, null, android.R.attr.borderlessButtonStyle);
        button.setAllCaps(false);
        button.setText(text);
        button.setTag(tag);
        button.setTextColor(getColor(filterButtonColorResourceID));
        // setTag received a boxed int, so reading the tag back as an Integer always succeeds for
        // these buttons.
        button.setOnClickListener(view -> didClickFilterNavigationBarButtonWithTag((Integer) view.getTag()));
        navigationBar.addView(button);
    }

    // ---- Rows and bars

    protected void setBackgroundColorOfRowAtPosition(int position, int color) {
        // Positions outside the rows are ignored instead of throwing.
        if (position >= 0 && position < rows.size()) rows.get(position).setBackgroundColor(color);
    }

    protected void hideBottomAppBar() {
        bottomAppBar.setVisibility(View.GONE);
    }

    protected void showBottomAppBar() {
        // Does nothing when showBottomBar is false, so a subclass cannot show a bar it opted out
        // of.
        if (showBottomBar) bottomAppBar.setVisibility(View.VISIBLE);
    }

    protected void hideFloatingActionButton() {
        floatingActionButton.setVisibility(View.GONE);
    }

    protected void showFloatingActionButton() {
        if (showBottomBar) floatingActionButton.setVisibility(View.VISIBLE);
    }
}
