/*
 * Runs the address and coordinate search tab of a position-search screen. Each non-blank change to
 * the SearchView text goes to an AddressCoordinateParser, whose callbacks turn found waypoints or
 * a failure into PositionSearchResultItem entries in results, mirrored as table rows in items.
 * Submitting, tapping a row or confirming a multi-selection loads the chosen waypoints, saves them
 * if saveAsWaypoint is set, and finishes the activity. A blank query shows placeholder items for
 * the registered default result types. open reads allowMultipleSelection, so that setter must be
 * called before open, and close switches multi-selection off again.
 */
package nl.teltevex.topogps.positionsearch.tab;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import be.rdzl.topo.gps.R;

import java.util.ArrayList;
import java.util.Collection;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.positionsearch.AddressCoordinateParser;
import nl.teltevex.topogps.positionsearch.AddressCoordinateParserListener;
import nl.teltevex.topogps.positionsearch.AddressParserError;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.table.FragmentListActivity;
import nl.teltevex.topogps.table.OnAboutClickListener;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleAboutRow;
import nl.teltevex.topogps.table.TitleRow;
import nl.teltevex.topogps.table.TitleSubTitleAboutRow;
import nl.teltevex.topogps.table.TitleSubTitleRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.details.WaypointDetailsActivity;

/**
 * All callbacks (search view, parser, about buttons and the list's multi-choice mode) land on this
 * one object, so they share results, items, query and selectedItems.
 */
public class PositionSearchAddressTab extends PositionSearchTab implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, AddressCoordinateParserListener, OnAboutClickListener, AbsListView.MultiChoiceModeListener {

    /**
     * Painted on checked rows in multi-choice mode; DEFAULT_COLOR is the white that unchecked rows
     * are reset to.
     */
    public static final int SELECTED_COLOR = 1714664933;
    public static final int DEFAULT_COLOR = Color.rgb(255,255,255);
    private String searchQuery;
    private SearchView searchView;
    /**
     * Latest search view text; while it is null or blank, updateList puts the default placeholder
     * items first.
     */
    private String query;
    private AddressCoordinateParser addressCoordinateParser;
    /**
     * Read once in the constructor and passed unchanged to every parse call.
     */
    private final WGSBounds wgsBounds;
    private FragmentListActivity listActivity;
    /**
     * Holds the ids of checked rows, which are used as indices into results.
     */
    private ArrayList<Integer> selectedItems;
    private ActionMode currentActionMode;
    private static final String QUERY_KEY = "queryKey";
    private boolean showSearchHistory = false;
    private boolean allowMultipleSelection = false;
    private boolean saveAsWaypoint = false;
    /**
     * Result types whose placeholder items updateList adds while the query is blank.
     */
    private ArrayList<Integer> defaultPositionSearchResultTypes;
    /**
     * Text put into the search view by updateMenu; a value restored from saved state takes
     * priority over the constructor argument.
     */
    private String initialQuery;
    /**
     * Backs the table: each row is built with its position in this list as its index, so row ids
     * index straight back into it.
     */
    private ArrayList<PositionSearchResultItem> results;


    @UiThread
    public PositionSearchAddressTab(Bundle state, Activity activity, DisplayProperties displayProperties, TopoGPSApp app, String initialQuery) {
        super(state, activity, displayProperties, app);

        if (activity instanceof FragmentListActivity) {
            this.listActivity = (FragmentListActivity) activity;
        }
        selectedItems = new ArrayList<>();

        // Reference points (projection ID of the map, map centre and, when known, the last
        // position) let DisplayCoordinates choose the projection IDs handed to the parser.
        FList<Object> referencePoints = new FList<>();
        referencePoints.add(app.getMapViewManager().getBaseLayerManager().getMapView().getCoordinate().getProjection().getProjectionID());
        referencePoints.add(app.getMapViewManager().getBaseLayerManager().getMapView().getWGSCenter());
        ExtendedLocation location = app.getMapViewManager().getPositionManager().getLastKnownLocation();
        if (location != null) {
            // addIfNotNull covers a location that has no WGS position.
            referencePoints.addIfNotNull(location.getPositionWGS());
        }
        DisplayCoordinates displayCoordinates = DisplayCoordinates.getInstance();
        FList<ProjectionID> projectionIDs = displayCoordinates.preferredRDProjectionIDs(referencePoints);

        addressCoordinateParser = new AddressCoordinateParser(activity, projectionIDs, NetworkConnection.getInstance(activity), displayCoordinates);
        // Results arrive asynchronously through didParseSuccessfully, didFailParsing and
        // didCancelParsing below.
        addressCoordinateParser.setListener(this);
        wgsBounds = app.getMapViewManager().getBaseLayerManager().getMapView().getWGSBounds();
        adapter.setAllEnabled(true);
        defaultPositionSearchResultTypes = new ArrayList<>();
        // With saved state but no stored query, getString falls back to "", so the search view
        // starts empty.
        if (state != null) {
            this.initialQuery = state.getString(QUERY_KEY, "");
        }
        else {
            this.initialQuery = initialQuery;
        }
        results = new ArrayList<>();

    }

    public void setShowSearchHistory(boolean show) {
        showSearchHistory = show;
    }

    public void setAllowMultipleSelection(boolean allowMultipleSelection) {
        this.allowMultipleSelection = allowMultipleSelection;
    }

    public void setSaveAsWaypoint(boolean saveAsWaypoint) {
        this.saveAsWaypoint = saveAsWaypoint;
    }

    public void addDefaultPositionSearchResultType(int positionSearchResultType) {
        defaultPositionSearchResultTypes.add(positionSearchResultType);
    }

    /**
     * Nothing is written until updateMenu has created searchView, so a bundle saved earlier
     * restores an empty query.
     */
    public void onSaveInstanceState(Bundle state) {
        if (searchView != null && searchView.getQuery() != null) {
            state.putString(QUERY_KEY, searchView.getQuery().toString());
        }
    }

    @UiThread
    public void open() {
        // CHOICE_MODE_MULTIPLE_MODAL makes the list start an action mode whose callbacks are the
        // MultiChoiceModeListener methods at the end of this class.
        if (allowMultipleSelection) {
            // Allow multiple selection.
            if (listActivity != null) {
                listActivity.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                listActivity.getListView().setMultiChoiceModeListener(this);
            }
        }
        // With no query yet, an empty update still fills the table with the default placeholder
        // rows.
        if (query == null || query.trim().isEmpty()) {
            updateList(new ArrayList<PositionSearchResultItem>());
        }
    }

    @UiThread
    public void close() {
        if (allowMultipleSelection) {
            if (listActivity != null) {
                listActivity.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
                listActivity.getListView().setMultiChoiceModeListener(null);
            }
        }
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void destroy() {
        // The listener is detached before the parser is destroyed, so no late parser callback
        // reaches this tab.
        addressCoordinateParser.setListener(null);
        addressCoordinateParser.destroy();
    }

    @UiThread
    public String getTabTitle() {
        return r.getString(R.string.addCoordinate_address);
    }

    //region === SearchView Implementation
    @UiThread
    public boolean onClose() {
        TL.v(this, "SEARCHVIEW CLOSE");
        // Returning false leaves the close handling to the SearchView.
        return false;
    }

    /**
     * Acts on the results already listed from the last onQueryTextChange parse rather than
     * starting a new one; returning true stops the SearchView from launching its own search.
     */
    @UiThread
    public boolean onQueryTextSubmit(String query) {
        this.query = query;
        TL.v(this,query);
        if (allowMultipleSelection) {
            processAllResults();
        }
        else {
            // If results is empty nothing happens and the activity stays open, whereas
            // processAllResults finishes it even with no waypoints.
            processFirstResult(); // And close the activity
        }
        return true;
    }

    /**
     * When the first item is a placeholder or error row, procesResult loads nothing and only
     * finishes the activity.
     */
    public void processFirstResult() {
        if (results.size() > 0) {
            PositionSearchResultItem item = results.get(0);
            procesResult(item);
        }
    }

    @UiThread
    public boolean onQueryTextChange(String query) {
        TL.v(this,query);
        // query is set before updateList runs, so a blank text brings back the default rows.
        this.query = query;
        if (query != null && !query.trim().isEmpty()){
            addressCoordinateParser.parse(query, wgsBounds);
            return true;
        }
        else {
            updateList(new ArrayList<PositionSearchResultItem>());
        }
        return true;
    }
    //endregion

    //region === AddressCoordinateParserListener implementation
    // The parser answers on the main thread (its lookups post their answers there).
    @UiThread
    public void didParseSuccessfully(String address, FList<Waypoint> waypoints) {
        // Each found waypoint is wrapped in a result item and the whole list is replaced, dropping
        // any placeholders or earlier results.
        updateList(waypoints.compactMap(new FList.MapperInterface<Waypoint, PositionSearchResultItem>() {
            @Override
            public PositionSearchResultItem map(Waypoint input) {
                return new PositionSearchResultItem(input);
            }
        }));
    }

    @Override
    public void didCancelParsing(String address) {
        // DO nothing
    }

    @UiThread
    public void didFailParsing(String address, AddressParserError error) {
        // Blank text shows no error row, so clearing the field after a failed lookup doesn't leave
        // a message behind.
        if (address != null && !address.trim().isEmpty()) {
            ArrayList<PositionSearchResultItem> items = new ArrayList<>();
            String title = r.getString(R.string.positionSearch_NoResult);
            String subtitle = "";
            switch (error) {
                case NO_INTERNET: subtitle = r.getString(R.string.general_no_internet);
                    break;
                case NO_RESULTS_FOUND: subtitle = r.getString(R.string.general_address_unknown);
                    break;
                case UNKNOWN: subtitle = r.getString(R.string.general_UnknownError);
                    break;
                // An error value other than these three returns early and keeps the current list.
                default: return;
            }
            // Type 5: error message row
            items.add(new PositionSearchResultItem(PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_ERROR, title, subtitle));
            // For example NO_INTERNET on a non-blank query leaves one row with the no-result title
            // and the no-internet subtitle.
            updateList(items);
        }
    }
    //endregion

    protected void fillDefaultTable() {

    }

    /**
     * Called only from updateList after results was cleared, so placeholders take indices 0 to
     * n-1; two registered types give items at 0 and 1, and parser items follow.
     */
    protected void addDefaultSearchResultTypes() {
        for (int type :
                defaultPositionSearchResultTypes) {
            PositionSearchResultItem item = new PositionSearchResultItem(type, r);
            results.add(item);
        }
    }

    //region === Table Implementation ===
    @UiThread
    public void updateList(Collection<PositionSearchResultItem> items) {
        this.items.clear();
        this.results.clear();

        if (query == null || query.trim().isEmpty()) {
            addDefaultSearchResultTypes();
        }

        for (PositionSearchResultItem item : items) {
            this.results.add(item);
        }

        // index counts every result, including ones skipped for a null title, so a row id always
        // equals its results position even when its list position is lower.
        int index = 0;
        for (PositionSearchResultItem item : this.results) {
            TableRow row = makeRowWithPositionSearchResult(item, index);
            if (row != null) {
                this.items.add(row);
            }
            index++;
        }

        adapter.notifyDataSetChanged();
    }

    public void onListItemClick(ListView list, final View view, int position, long id) {
        try {
            // The id rather than position is used because skipped rows can shift list positions; a
            // stale id that is out of range is caught and the tap does nothing.
            PositionSearchResultItem positionSearchResultItem = results.get((int) id);
            procesResult(positionSearchResultItem);
        }
        catch (Exception exc) {

        }
    }

    protected void processAllResults() {
        // Process all non-error results
        processResults(results);
    }

    protected void processSelectedResults() {
        ArrayList<PositionSearchResultItem> selectedResults = new ArrayList<>();
        for (int selectedItemIndex : selectedItems) {
            try {
                // Indices no longer present in results, for example after the list was rebuilt,
                // are skipped by the catch.
                selectedResults.add(results.get(selectedItemIndex));
            }
            catch (Exception exc) {

            }
        }
        processResults(selectedResults);
    }

    protected void processResults(ArrayList<PositionSearchResultItem> items) {
        FList<Waypoint> waypoints = new FList<>();
        // Found waypoints are collected so they can be loaded together in one call, each saved
        // first when saveAsWaypoint is set.
        for (PositionSearchResultItem item : items) {
            // Type 0: found geographical position
            if (item.getType() != PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_WAYPOINT) {
                continue;
            }
            Waypoint waypoint = item.getWaypoint();
            if (saveAsWaypoint) {
                saveWaypoint(waypoint);
            }
            waypoints.add(waypoint);
        }
        if (waypoints.size() >= 1) {
            loadWaypoints(waypoints);
        }
        // The activity finishes even when no waypoint was collected.
        this.activity.finish();
    }

    /**
     * Non-waypoint items, such as placeholders and the error row, only finish the activity.
     */
    protected void procesResult(PositionSearchResultItem positionSearchResultItem) {
        // Type 0: found geographical position
        if (positionSearchResultItem.getType() == PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_WAYPOINT) {
            Waypoint waypoint = positionSearchResultItem.getWaypoint();
            if (saveAsWaypoint) {
                saveWaypoint(waypoint);
            }
            loadWaypoint(waypoint);
        }
        activity.finish();
    }

    private TableRow makeRowWithPositionSearchResult(PositionSearchResultItem positionSearchResultItem, final int index) {
        // A null title yields no row; updateList still advances the index so later ids keep
        // matching results.
        if (positionSearchResultItem.getTitle() == null) {
            return null;
        }
        // Only found positions (type 0) get an about button
        if (positionSearchResultItem.getType() == PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_WAYPOINT) {
            // The subtitle variant is used only for a non-empty subtitle; waypoint rows carry this
            // tab as about listener with index as their id.
            if (positionSearchResultItem.getSubtitle() != null && positionSearchResultItem.getSubtitle().length() != 0) {
                return new TitleSubTitleAboutRow(positionSearchResultItem.getTitle(), positionSearchResultItem.getSubtitle(), this, index);
            }
            return new TitleAboutRow(positionSearchResultItem.getTitle(), this, index);
        }
        if (positionSearchResultItem.getSubtitle() != null && positionSearchResultItem.getSubtitle().length() != 0) {
            return new TitleSubTitleRow(positionSearchResultItem.getTitle(), positionSearchResultItem.getSubtitle(), index);
        }
        return new TitleRow(positionSearchResultItem.getTitle(), index);
    }

    public void updateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.position_search_activity, menu);

        //region Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.position_search_action_search);
        // searchView is only set here, so onSaveInstanceState and close do nothing with it before
        // the menu is built.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnCloseListener(this);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }
        // Not iconified and expanded, so the field is open and editable at once; maximum width
        // lets it fill the bar.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(r.getString(R.string.positionSearch_placeholder));
        // The text listener is set before setQuery, so a non-blank initial query triggers
        // onQueryTextChange and a parse without being submitted.
        searchView.setOnQueryTextListener(this);
        searchView.setQuery(initialQuery, false);
        //endregion
    }
    /**
     * position is a list position into items, not a results index.
     */
    protected void setBackgroundColorOfRowAtPosition(int position, int color) {
        TableRow row = this.items.get(position);
        row.setBackgroundColor(color);
    }

    @Override
    public void didClickOnAboutButtonWithID(long id) {
        if (this.activity == null) {
            return;
        }
        try{
            PositionSearchResultItem positionSearchResultItem = this.results.get((int) id);
            Waypoint waypoint = positionSearchResultItem.getWaypoint();
            if (waypoint == null) {
                return;
            }
            TL.v(this,"WAYPOINT: " + waypoint.getTitle());
            WaypointDetailsActivity.start(activity, waypoint);
        }
        catch (Exception e) {

        }
    }
    /**
     * Resets every row, checked or not, to DEFAULT_COLOR.
     */
    private void updateBackgroundColorOfAllRows() {
        for (TableRow row : this.items) {
            row.setBackgroundColor(DEFAULT_COLOR);
        }
    }
    //endregion

    public void onPause() {
        // Stores the last text in the preferences; query is still null before any text change.
        if (query != null) {
            app.getPreferences().setPositionSearchQuery(query);
        }
    }

    // region === ABSListView MultiChoiceModeListener ===

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // An id of -1 changes no selection and only refreshes the count in the title.
        if (id == -1) {
            mode.setTitle(Integer.toString(selectedItems.size()));
            return;
        }
        try {
            if (checked) {
                // The colour is applied by list position while the selection is recorded by id,
                // matching how processSelectedResults indexes results.
                setBackgroundColorOfRowAtPosition(position, SELECTED_COLOR);
                selectedItems.add((int) id);
            }
            else {
                setBackgroundColorOfRowAtPosition(position, DEFAULT_COLOR);
                // The cast to Integer picks remove(Object), removing the value instead of the
                // element at that index.
                selectedItems.remove((Integer) (int) id);
            }
        }
        catch (Exception exc) {

        }
        finally {
            // The title shows the selection count whatever happened above; three checks and one
            // uncheck give "2".
            mode.setTitle(Integer.toString(selectedItems.size()));
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            // Only the map action is handled; processSelectedResults finishes the activity.
            case R.id.address_action_map:
                processSelectedResults();
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.address_tab_activity, menu);
        TL.v(this, "ON CREATE ACTION MODE");
        // setStatusBarColor exists only from Lollipop on, so older devices keep their status bar
        // colour.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.actionModeStatusBarColor));
        }
        // Kept so clearSelection can reset the title while the mode is open.
        this.currentActionMode = mode;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        TL.v(this, "ON DESTROY ACTION MODE");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Restores the status bar colour set in onCreateActionMode, then clears the selection
            // before dropping the mode reference.
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.primary_dark));
        }
        clearSelection();
        this.currentActionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        TL.v(this, "ON PREPARE ACTION MODE");
        for (TableRow row : this.items) {
            // Rows whose id is in selectedItems get the selected colour again; the int is boxed,
            // so contains compares by value.
            if (!selectedItems.contains((int)row.getID())) {
                continue;
            }
            row.setBackgroundColor(SELECTED_COLOR);
        }
        return true;
    }

    private void clearSelection() {
        if (listActivity != null) {
            // Clears the list's checked states, the stored ids and the row colours together so
            // none of them stays behind.
            listActivity.getListView().clearChoices();
        }
        selectedItems.clear();
        updateBackgroundColorOfAllRows();
        if (currentActionMode != null) {
            currentActionMode.setTitle("0");
        }
    }
    // endregion
}
