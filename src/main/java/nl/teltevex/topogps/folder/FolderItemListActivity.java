/*
 * Lists the folders and items of one folder, read from a cache with the current filter applied.
 * Tapping a folder opens it, and tapping an item loads it onto the map or unloads it, with row
 * colors tracking what is loaded. A long press or the select menu starts a multi-choice action
 * mode that can remove, move, load or share the selected items. Subclasses supply the cache, map
 * loading, removal, folder switching and detail intents. Rows and the filtered item list share
 * positions, and loaded and selected state is kept as lists of LIDs. A move is split in two: the
 * selection is backed up, a folder picker is started, and its result finishes the move.
 */
package nl.teltevex.topogps.folder;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import be.rdzl.topo.gps.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.FolderItemCache;
import nl.teltevex.topogps.dataimpexp.importing.DataImportManager;
import nl.teltevex.topogps.dataimpexp.share.SharePopup;
import nl.teltevex.topogps.dialog.CancelOkDialog;
import nl.teltevex.topogps.dialog.CancelOkDialogListener;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.route.routeimport.URLImportActivity;
import nl.teltevex.topogps.table.FolderAboutRow;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TitleSubTitleAboutRow;
import nl.teltevex.topogps.table.TitleSubTitleRow;
import nl.teltevex.topogps.tools.ActivityTools;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * T is the folder item type held by the cache; F is the filter type that the superclass manages
 * and that refreshAllRows hands to the cache.
 */
public abstract class FolderItemListActivity<T extends FolderItem, F extends Filter>
        extends FilterListActivity<F>
    implements CancelOkDialogListener,
                AbsListView.MultiChoiceModeListener {

    /**
     * Dialog IDs: the first confirms removal of the selection, the second confirms forced removal
     * of folders that failed to be removed normally.
     */
    private static final int REMOVE_DIALOG_ID                       = 1;
    private static final int FORCE_REMOVE_DIALOG_ID                 = 2;
    /**
     * Request codes matched in onActivityResult; the import code is visible to subclasses.
     */
    private static final int NEW_FOLDER_ACTIVITY_REQUEST_ID         = 123;
    private static final int SELECT_FOLDER_ACTIVITY_REQUEST_ID      = 124;
    protected static final int IMPORT_REQUEST_ID                    = 312;

    /**
     * Created on first share, then cancelled and reused on later shares, and destroyed in
     * onDestroy.
     */
    protected SharePopup sharePopup = null;

    private FolderItemCache<T> folderItemCache;         // cache for folder items
    /**
     * Row positions match indexes here, because refreshAllRows adds one row per item in order. The
     * only extra row is the trailing "no results" row, which has no item, so positional lookups
     * check the index against this list's size first.
     */
    protected ArrayList<FolderItem> items;                     // copy of folder items in current folder with filter applied
    /**
     * Drives row coloring: a row whose ID is in this list is painted with the loaded color
     * whenever colors are reset.
     */
    private ArrayList<Integer> loadedItems;             // IDs of items that are loaded

    /**
     * Holds row IDs, which are item LIDs, of checked rows. Filled by onItemCheckedStateChanged and
     * saved across recreation under SELECTED_ITEMS_KEY.
     */
    private ArrayList<Integer> selectedItems;
    private ArrayList<FolderItem>  toBeMovedToNewFolderItems;  // backup of items to be moved while new folder is selected
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; selection titles and
     * action-mode button colors depend on it.
     */
    private ActionMode currentActionMode;

    private static final String SELECTED_ITEMS_KEY = "selectedItems";


    /**
     * Resolved in onCreate. The default color is fully transparent, so unloaded, unselected rows
     * show the list background.
     */
    private int loadedColor = 0;
    private int selectedColor = 0;
    private int defaultColor = 0;

    // ==== INTERFACE ABSTRACT METHODS ====

    @Nullable
    protected abstract MapViewManager getMapViewManager();

    protected abstract FolderItemCache<T> initFolderItemCache();            // init folder item cache

    protected abstract String getShareTitle(boolean multiItem);

    protected abstract FolderItem setCurrentFolder(int folderLID);          // sets the current folder, returns the folder as FolderItem

    protected abstract Class<?> selectFolderClass();                        // returns class to be used for selecting a folder in move operation

    protected abstract boolean allowSelectionMode();                        // allow for multi choice possibilities via long press?

    protected abstract boolean allowMultipleSelection();                    // allow multi choice for items without long press?

    protected abstract boolean createNewFolderWithName(String folderName);  // creates a new folder with given name in current folder, returns success

    protected abstract boolean isLoaded(int LID);                           // returns true if LID is currently loaded on map

    /**
     * These overloads take the LID from the item and pass it to the subclass method.
     */
    private boolean isLoaded(FolderItem item) {
        return isLoaded(item.getLID());
    }

    protected abstract boolean unload(int LID);                             // unload LID from map

    private boolean unload(FolderItem item) {
        return unload(item.getLID());
    }

    protected abstract boolean load(int LID);                               // load LID on map

    private boolean load(FolderItem item) {
        return load(item.getLID());
    }

    protected abstract boolean loadCollection(ArrayList<Integer> items);                                // load collection on map

    protected abstract boolean unloadAll();                                 // unload complete map

    protected abstract boolean remove(int LID, boolean force);              // remove LID, returns false if there was an error; if force is true, remove anyway

    protected abstract void didFinishRemoving();                            // called after finishing removing items

    protected abstract void pushFilterEditActivity();                       // starts filter specification activity

    protected abstract String getRootFolderTitle();                         // returns title to be displayed on filternavigational button for root folder

    protected abstract Intent getDetailsIntentForLID(int LID);              // gets details intent for item specified by LID; null if no intent could be returned

    protected abstract MapElementType getMapElementType();                  // gets the map element type associated with the type of FolderItem this class lists

    // ==== OVERRIDE INITIALISATION METHODS ====

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Selection IDs saved by onSaveInstanceState are read back, so a recreated activity can
        // repaint its checked rows.
        super.onCreate(savedInstanceState);

        selectedItems = new ArrayList<>();

        if (savedInstanceState != null) {
            selectedItems = savedInstanceState.getIntegerArrayList(SELECTED_ITEMS_KEY);
        }

        loadedItems         = new ArrayList<Integer>();

        folderItemCache = initFolderItemCache();

        ListView listView = getListView();
        if (listView != null) {
            // Modal multiple choice is used only when both hooks allow it, so the action mode
            // callbacks run. With multiple selection only, several items can be loaded without an
            // action mode. Otherwise taps behave as single selection.
            if (allowMultipleSelection()&&allowSelectionMode()) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                listView.setMultiChoiceModeListener(this);
            }
            else if (allowMultipleSelection()) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            else {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        }

        selectedColor = getColor(R.color.table_row_selected);
        defaultColor = Color.argb(0, 0, 0, 0);
        loadedColor = getColor(R.color.table_row_loaded);
    }

    /**
     * Paints every row loaded or default, which drops any selected color; clearSelection relies on
     * this to undo selection highlighting.
     */
    private void updateBackgroundColorOfAllRows() {
        for (TableRow row : rows) {
            int rowLID = (int)row.getID();
            if (loadedItems.contains(rowLID)) {
                row.setBackgroundColor(loadedColor);
            }
            else {
                row.setBackgroundColor(defaultColor);
            }
        }
    }

    /**
     * A folder row opens that folder and rebuilds the list. A loaded item is unloaded. An unloaded
     * item is loaded, but first every other item is unloaded when multiple selection is not
     * allowed, so at most one item is on the map.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {

        TL.v(this, "LISITEMCLICK POS" + position + " ID: " + id);

        // A position at or past the item count is the placeholder row, which has nothing to load.
        if (items == null) return;
        if (position >= items.size()) return;
        FolderItem item = items.get(position);
        if (item == null) return;

        if (item.isFolder()) {
            setCurrentFolder(item.getLID());
            refreshAllRows();
            return;
        }

        if (isLoaded(item)) {
            loadedItems.remove(Integer.valueOf(item.getLID()));
            setBackgroundColorOfRowAtPosition(position,
                    defaultColor
            );
            unload(item);
            return;
        }

        if (!allowMultipleSelection()) {
            unloadAllItems();
        }

        // The row is painted loaded before loading and set back to default if load reports
        // failure; only a successful load records the LID.
        setBackgroundColorOfRowAtPosition(position,
                loadedColor
        );

        if (load(item)) {
            loadedItems.add(Integer.valueOf(item.getLID()));
        }
        else {
            setBackgroundColorOfRowAtPosition(position,
                    defaultColor
            );
        }
    }

    // ==== OVERRIDE TO DESTROY ====

    @Override
    public void onDestroy() {
        // Closes the cache and releases the share popup before the superclass tears down the
        // activity.
        folderItemCache.close();
        if (sharePopup != null) {
            sharePopup.destroy();
            sharePopup = null;
        }
        super.onDestroy();
    }

    // ==== OVERRIDE TO PICK UP MENU SELECTION

    @Override
    protected boolean didPressMenuItem(MenuItem item) {
        // Handles the overflow menu entries; anything not matched goes to the superclass.
        int id = item.getItemId();

        if (id == R.id.folder_item_list_action_new_folder) {
            Intent intent = new Intent(this, NewFolderActivity.class);
            startActivityForResult(intent, NEW_FOLDER_ACTIVITY_REQUEST_ID);
            return true;
        }

        // Checking row 0 in modal multiple-choice mode makes the list start the action mode, which
        // then calls onCreateActionMode; with no rows or without selection mode nothing happens.
        if (id == R.id.folder_item_list_action_select) {
            if (rows.size() > 0) {
                if (allowSelectionMode()) {
                    ListView listView = getListView();
                    if (listView != null) {
                        listView.setItemChecked(0, true);
                    }
                }
            }
            return true;
        }

        if (id == R.id.folder_item_list_action_unload_all) {
            unloadAllItems();
            return true;
        }
        if (id == R.id.folder_item_list_action_import_url) {
            Intent intent = new Intent(this, URLImportActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.folder_item_list_action_import_file) {
            ActivityTools.startImportFileActivity(this, IMPORT_REQUEST_ID);
            return true;
        }

        return super.didPressMenuItem(item);
    }

    /**
     * Refreshes menu items through the superclass each time the menu opens; returning true lets it
     * open.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        updateMenuItems(menu);
        return true;
    }

    // SELECT FOLDER AS RESULT FROM FOLDER SELECT ACTIVITY
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The selection is cleared on every result, cancelled ones included, and results other
        // than RESULT_OK stop here.
        super.onActivityResult(requestCode, resultCode, data);
        clearSelection();
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case NEW_FOLDER_ACTIVITY_REQUEST_ID: {
                String folderName = data.getStringExtra("newFolderName");
                if (createNewFolderWithName(folderName)) {
                    // refresh item list and set filter bar description
                    refreshAllRows();
                }
                break;
            }
            case SELECT_FOLDER_ACTIVITY_REQUEST_ID: {
                // -10 is the fallback when the extra is absent, so only a non-negative folder LID
                // triggers the move; the list is refreshed either way.
                int selectedFolderID = data.getIntExtra("selectedFolderLID", -10);
                if (selectedFolderID >= 0) {
                    moveToBeMovedItemsToFolder(selectedFolderID);
                }
                // refresh item list and set filter bar description
                refreshAllRows();
                break;
            }
            case IMPORT_REQUEST_ID: {
                final Uri uri = data.getData();
                if (uri != null) {
                    // The main activity is brought up and this one finished before the picked URI
                    // is handed to the shared import manager.
                    MainActivity.startFromSourceActivity(this);
                    finish();
                    DataImportManager.getInstance().importUri(uri);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        // When an action mode is still active on restart, selected rows get their highlight back.
        super.onStart();
        if (currentActionMode != null) {
            updateSelectedRowColors();
        }
    }


    // ==== OTHER OVERRIDES ====

    @Override
    protected void refreshAllRows() {

        // Re-queries the cache with the current filter and rebuilds every row. Folders get a
        // folder row and other items a title/subtitle row, each with the LID as row ID.
        // loadedItems is synced with the actual map state on the way.
        F filter = getCurrentFilter();

        items = folderItemCache.getFolderItemsWithFilter(filter, getSystemOfMeasurementFormatter());

        rows.clear();
        TableRow row;

        for (FolderItem item : items) {
            if (item.isFolder()) {
                row = new FolderAboutRow(item.getTitle(), this, item.getLID());
            }
            else {
                row = new TitleSubTitleAboutRow(item.getTitle(), item.getSubTitle(), this, item.getLID());
            }
            rows.add(row);
            // Items already on the map are colored as loaded and added to loadedItems without
            // duplicates; items no longer on the map leave it.
            if (isLoaded(item)) {
                row.setBackgroundColor(loadedColor);
                if (!loadedItems.contains(item.getLID())) {
                    loadedItems.add(item.getLID());
                }
            }
            else {
                row.setBackgroundColor(defaultColor);
                loadedItems.remove(Integer.valueOf(item.getLID()));
            }
        }

        // An empty result still shows one row, with ID -1, carrying the no-results title and a
        // description subclasses can change.
        if (items.size()==0) {
            String title = getString(R.string.folderItemError_noResults);
            String subtitle = getNoResultDescription();
            row = new TitleSubTitleRow(title,subtitle,-1L);
            rows.add(row);
        }

        // The adapter may not exist yet; when it does, it is told to redraw, and the filter bar is
        // updated to match.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateFilterDescriptionView();
    }

    /**
     * Default subtitle for the empty list; overridable.
     */
    protected String getNoResultDescription() {
        return getString(R.string.folderItemError_filterQuery);
    }

    // ==== LOAD AND UNLOAD ITEMS ====

    private void loadAllItemsInCurrentFolder() {
        // Collects every non-folder item in the list that is not yet on the map, records each as
        // loaded, and loads them in one loadCollection call.
        ArrayList<Integer> toBeLoadedItems = new ArrayList<>();
        for (FolderItem item : items) {
            if (item.isFolder()) continue;
            int ID = item.getLID();
            if (!isLoaded(ID)) {
                toBeLoadedItems.add(ID);
                loadedItems.add(ID);
            }
        }
        loadCollection(toBeLoadedItems);
    }

    /**
     * Unloads everything from the map, forgets all loaded LIDs and repaints rows, so no row stays
     * marked loaded.
     */
    private void unloadAllItems() {
        unloadAll();
        loadedItems.clear();
        updateBackgroundColorOfAllRows();
    }

    // ==== SHOW MENU ====

    // remove current selection
    public void removeCurrentSelection() {
        // Asks for confirmation; pressing Remove reaches didPressOk with REMOVE_DIALOG_ID, which
        // runs forceRemoveCurrentSelection.
        CancelOkDialog dialog =
                CancelOkDialog.newInstance(r.getString(R.string.folderItem_remove_selected_items),
                        r.getString(R.string.general_Cancel),
                        r.getString(R.string.general_Remove), REMOVE_DIALOG_ID);
        dialog.showIfPossible(getSupportFragmentManager(), "CancelOkDialog");
    }

    // ==== CHANGE FILTER BUTTON AND BAR ====
    protected void updateFilterDescriptionView() {
        // With filtering disabled the bar shows the folder path; otherwise it shows the filter
        // description, in the action-mode color while an action mode is active.
        F filter = getCurrentFilter();
        if (getFilterState() == FilterState.DISABLED) {
            setFilterNavigationBarWithFolderTree();
        }
        else {
            String filterDescription = filter.getDescription(getResources(), getSystemOfMeasurementFormatter());
            int colorResourceID = getFilterNavigationBarButtonColorResourceID();
            setFilterNavigationBarWithFilterDescription(filterDescription, colorResourceID);
        }
    }

    protected void setFilterNavigationBarWithFolderTree() {
        ArrayList<FolderItem> folderTree = folderItemCache.getCurrentFolderTree();
        // A tree of zero or one entries means the root folder is current, so only the root title
        // is shown.
        if (folderTree.size() <= 1) {
            setFilterNavigationBarWithText(getRootFolderTitle());
        }
        else {
            setFilterNavigationBarWithFolderItemTree(folderTree, getFilterNavigationBarButtonColorResourceID());
        }
    }

    protected int getFilterNavigationBarButtonColorResourceID() {
        return (currentActionMode == null) ? R.color.button : R.color.actionModeButtonColor;
    }

    // ==== SUBCLASS SETUP ===
    @Override
    protected void didClickFilterNavigationBarButtonWithTag(int tag) {
        // With filtering disabled the tag is the LID of a folder button in the path bar, so the
        // list jumps to that folder; otherwise the button opens the filter editor. The list is
        // rebuilt in both cases.
        if (getFilterState() == FilterState.DISABLED) {
            setCurrentFolder(tag);
        }
        else {
            pushFilterEditActivity();
        }
        refreshAllRows();
    }

    // ==== CANCEL/OK DIALOG ====

    @Override
    public void didPressCancel(int dialogID) {
    }

    /**
     * Only the plain remove dialog is handled here; the forced-removal dialog gets its own
     * listener in showForceRemoveNonEmptyFoldersPopup.
     */
    @Override
    public void didPressOk(int dialogID) {
        if (dialogID == REMOVE_DIALOG_ID) {
            forceRemoveCurrentSelection();
        }
    }

    // ==== COMPLEX MENU SELECTION PROCESSING ====

    // remove current selection, only empty folders may be removed
    public void forceRemoveCurrentSelection() {
        // Despite the name, each selected LID is first removed with force false. For example, with
        // item 5 and non-empty folder 9 selected, remove(5) succeeds and remove(9) fails. Folder 9
        // is in the current items, so it is offered for forced removal.
        TL.v(this, "FORCE REMOVE CURRENT SELECTION");
        TL.v(this, "SELECTED ITEMS: " + selectedItems);
        FList<Integer> folderLIDsFailedToRemove = new FList<>();
        for (int selectedID : selectedItems) {
            boolean success = remove(selectedID, false);
            if (!success) {
                folderLIDsFailedToRemove.add(selectedID);
            }
        }
        FList<FolderItem> failedFolders = new FList<>();
        // Only failed LIDs that belong to folders in the current list lead to the prompt; failed
        // non-folder LIDs produce no prompt.
        if (folderLIDsFailedToRemove.size() > 0) {
            for (FolderItem item : items) {
                if (item.isFolder() && folderLIDsFailedToRemove.contains(item.getLID())) {
                    failedFolders.add(item);
                }
            }
        }
        if (failedFolders.size() > 0) {
            showForceRemoveNonEmptyFoldersPopup(failedFolders);
        }
        // didFinishRemoving runs now, before the prompt is answered; the prompt's OK handler calls
        // it again after its forced removals.
        didFinishRemoving();
        clearSelection();
        refreshAllRows();
    }

    /**
     * Builds the warning text: a single folder has its title, or an empty string if the title is
     * null, formatted into a template. Several folders get a generic text. The matching warning
     * sentence is appended in both cases.
     */
    private void showForceRemoveNonEmptyFoldersPopup(@NonNull final FList<FolderItem> failedFolders) {
        if (failedFolders.size() == 0) return;
        String dialogText;
        if (failedFolders.size() == 1) {
            String folderName = NT.nonNull(failedFolders.get(0).getTitle(), "");
            String template = getString(R.string.filterTable_selectedFolderData);
            dialogText = String.format(Locale.US, template, folderName);
            dialogText += " " + getString(R.string.filterTable_folderRemoveWarning);
        }
        else {
            dialogText = getString(R.string.filterTable_selectedFoldersData);
            dialogText += " " + getString(R.string.filterTable_foldersRemoveWarning);
        }
        String title = r.getString(R.string.general_Warning);
        String cancel = r.getString(R.string.general_Cancel);
        String ok = r.getString(R.string.general_Remove);

        CancelOkDialog dialog = CancelOkDialog.newInstance(title, dialogText, cancel, ok, FORCE_REMOVE_DIALOG_ID);

        dialog.showIfPossible(getSupportFragmentManager(), "CancelOkDialog");
        // A dedicated listener is set so that OK force-removes only the folders that failed, then
        // refreshes the list.
        dialog.setListener(new CancelOkDialogListener() {
            @Override
            public void didPressCancel(int ID) {
            }

            @Override
            public void didPressOk(int ID) {
                for (FolderItem item : failedFolders) {
                    remove(item.getLID(), true);
                }
                didFinishRemoving();
                refreshAllRows();
            }
        });
    }

    /**
     * Temporarily makes the given folder current in the cache to read its direct contents.
     * Subfolders are skipped, and LIDs of items not on the map are collected. The original folder
     * is restored before returning, since the cache's current folder decides what the list shows.
     */
    public ArrayList<Integer> unloadedItemsInFolder(int folderLID) {
        ArrayList<Integer> unloadedItems = new ArrayList<Integer>();
        int originalCurrentFolder = folderItemCache.getCurrentFolderLID();
        folderItemCache.setCurrentFolder(folderLID);
        for (FolderItem item : folderItemCache.loadFolderItemsFromCurrentFolder()) {
            if (item.isFolder()) continue;
            if (!isLoaded(item.getLID())) {
                unloadedItems.add(item.getLID());
            }
        }
        folderItemCache.setCurrentFolder(originalCurrentFolder); // restore original folder
        return unloadedItems;
    }

    /**
     * Walks rows with a running index that doubles as the item index, since rows and items share
     * positions. A selected item is added if not yet loaded, and a selected folder adds its direct
     * unloaded items. Everything is then loaded in one call after the selection is cleared.
     */
    public void loadCurrentSelection() {

        if (selectedItems.size()==0) return;

        ArrayList<Integer> toBeLoaded = new ArrayList<>();
        int index = 0;

        for (TableRow row : rows) {
            int rowID = (int)row.getID();
            if (!selectedItems.contains(rowID)) {
                index++;
                continue;
            }
            // A selected row at or past the item count ends the method at once, with nothing
            // loaded and the selection kept.
            if (index >= items.size()) {
                return;
            }
            FolderItem item = items.get(index);

            if (item==null) {
                index++;
                continue;
            }

            int LID = item.getLID();
            if (item.isFolder()) {
                for (Integer folderItemLID :  unloadedItemsInFolder(LID)) {
                    toBeLoaded.add(folderItemLID);
                }
            }
            else {
                if (!isLoaded(LID)) {
                    toBeLoaded.add(LID);
                }
            }
            index++;
        }

        clearSelection();

        loadCollection(toBeLoaded);
    }

    /**
     * A null collection gives an empty list; otherwise each LID is paired with the subclass's map
     * element type.
     */
    protected FList<MapItem> getMapItemsWithLIDs(final Collection<Integer> LIDs) {

        FList<MapItem> mapItems = new FList<>();

        if (LIDs==null) return mapItems;

        MapElementType mapElementType = getMapElementType();

        for (int LID : LIDs) {
            mapItems.add( new MapItem(LID, mapElementType) );
        }
        return mapItems;
    }

    /**
     * Sharing needs the map view manager for the base layer map ID and the current map scale, so
     * nothing happens without it or with an empty selection. A reused popup first cancels and
     * clears any earlier export, and the selection is cleared when the popup reports back.
     */
    public void shareCurrentSelection() {

        MapViewManager mapViewManager = getMapViewManager();
        if (mapViewManager == null) return;

        FList<MapItem> mapItems = getMapItemsWithLIDs(selectedItems);

        if (mapItems.size() == 0) return;

        if (sharePopup == null) {
            sharePopup = new SharePopup(this);
            sharePopup.setProgressBar(progressBar);
        }
        else {
            sharePopup.cancel();
            sharePopup.clearExportResults();
        }
        sharePopup.showItems(mapItems, mapViewManager.getBaseLayerManager().getBaseLayerMapID(), mapViewManager.getBaseLayerManager().getMapView().getScale(), (r) -> { clearSelection(); });
    }

    /**
     * Only rows not already selected are checked, because each check triggers
     * onItemCheckedStateChanged, which appends the ID without a duplicate test.
     */
    public void selectAllInCurrentFolder() {

        ListView listView = getListView();

        if (listView == null) return;

        int i = 0;

        for (TableRow row : rows) {
            int ID = (int)row.getID();
            if (!selectedItems.contains(ID)) {
                listView.setItemChecked(i, true);
            }
            i++;
        }

    }

    // start select folder activity to move current selection to new folder, backup current selection
    public void setupMoveCurrentSelectionToFolder() {

        // Backs up the selected items by walking rows alongside items, stopping at the placeholder
        // row. Selected folders are also listed as forbidden targets and sent to the picker as an
        // extra. The selection is cleared before the picker starts, so the backup is all that
        // remains of it.
        if (selectedItems == null) return;

        if (selectedItems.size() == 0) return;

        toBeMovedToNewFolderItems = new ArrayList<FolderItem>();
        ArrayList<Integer> forbiddenFolderIDs = new ArrayList<Integer>();

        int index = 0;

        for (TableRow row : rows) {
            if (index >= items.size()) {
                break;
            }
            int LID = (int)row.getID();
            if (selectedItems.contains(LID)) {
                FolderItem item = items.get(index);
                if (item != null) {
                    toBeMovedToNewFolderItems.add(item);
                    if (item.isFolder()) {
                        forbiddenFolderIDs.add(item.getLID());
                    }
                }
            }
            index++;
        }

        clearSelection();

        // start folder selection activity (for move)
        Intent intent = new Intent(this, selectFolderClass());
        if (forbiddenFolderIDs.size() > 0) {
            intent.putIntegerArrayListExtra("forbiddenFolderLIDs", forbiddenFolderIDs);
        }

        startActivityForResult(intent, SELECT_FOLDER_ACTIVITY_REQUEST_ID);  // => onActivityResult => moveToBeMovedItemsToFolder
    }

    // CONTINUE STARTED MOVE SELECTED TO FOLDER
    public void moveToBeMovedItemsToFolder(int targetFolderLID) {
        // Moves each backed-up item through the cache into the chosen folder; the caller refreshes
        // the list afterwards.
        for (FolderItem item : toBeMovedToNewFolderItems) {
            TL.v(this, "MOVE ITEM " + item.getLID() + " TO FOLDER " + targetFolderLID);
            folderItemCache.moveItemToFolder(item, targetFolderLID);
        }
    }


    // ==== AUXILIARY ====

    private void clearSelection() {
        // Clears checked state, selected IDs and selection colors, and sets the action-mode title
        // to 0. Without a list view nothing is cleared.
        ListView listView = getListView();
        if (listView == null) return;
        listView.clearChoices();
        selectedItems.clear();
        updateBackgroundColorOfAllRows();
        if (currentActionMode != null) {
            currentActionMode.setTitle("0");
        }
    }

    // ==== OVERRIDE TO HANDLE CHANGES TO FILTERSTATE
    @Override
    protected void didUpdateFilterState(FilterState filterState) {
        // Any filter state change drops the selection, since the rows it referred to are rebuilt.
        super.didUpdateFilterState(filterState);
        clearSelection();
    }

    // ==== OVERRIDE TO HANDLE RECEIVED INTENTS

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Row IDs are item LIDs; a null intent means the subclass has no details screen for this item.
     */
    @Override
    public void didClickOnAboutButtonWithID(long ID) {
        Intent intent = getDetailsIntentForLID((int)ID);
        if (intent != null) {
            this.startActivity(intent);
        }
    }

    // ==== HANDLE APP RESTART

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the selected IDs for recreation; an exception while storing is swallowed so
        // saving state still completes.
        try {
            savedInstanceState.putIntegerArrayList(SELECTED_ITEMS_KEY, selectedItems);
        }
        catch (Exception e) {
            return;
        }
    }

    // ==== MULTI-SELECT LISTENER ===

    private void updateActionModeTitle() {
        if (currentActionMode != null) {
            updateActionModeTitle(currentActionMode);
        }
    }

    private void updateActionModeTitle(ActionMode mode) {
        // The title is the number of selected IDs, for example "3" after three rows are checked.
        mode.setTitle(Integer.toString(selectedItems.size()));
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The id is the row ID, which is the item LID. An unchecked row returns to the loaded
        // color if its LID is loaded, otherwise to the default color.
        if (checked) {
            setBackgroundColorOfRowAtPosition(position, selectedColor);
            selectedItems.add((int)id);
        }
        else {
            if (loadedItems.contains((int)id)) {
                setBackgroundColorOfRowAtPosition(position, loadedColor);
            }
            else {
                setBackgroundColorOfRowAtPosition(position, defaultColor);
            }
            selectedItems.remove(Integer.valueOf((int)id));
        }
        updateActionModeTitle(mode);
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.folder_item_list_action_remove) {
            removeCurrentSelection();
            return true;
        }

        if (id == R.id.folder_item_list_action_move_to_folder) {
            setupMoveCurrentSelectionToFolder();
            return true;
        }

        if (id == R.id.folder_item_list_action_load) {
            loadCurrentSelection();
            return true;
        }
        if (id == R.id.folder_item_list_action_select_all_in_folder) {
            selectAllInCurrentFolder();
            return false;
        }

        if (id == R.id.folder_item_list_action_share) {
            shareCurrentSelection();
            return true;
        }

        return false;
    }

    /**
     * currentActionMode is set before the title and filter bar updates, since both read it: one to
     * find the mode, the other to pick the action-mode button color. The bottom app bar and
     * floating button are hidden while the mode lasts.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.folder_item_list_activity_edit, menu);
        setActionModeColors();
        currentActionMode = mode;
        currentActionMode.invalidate();
        updateActionModeTitle();
        updateFilterDescriptionView();
        hideBottomAppBar();
        hideFloatingActionButton();
        return true;
    }

    /**
     * clearSelection runs while the mode is still stored, so its title update has a target. The
     * mode is set to null before the filter bar update, so the bar returns to the normal button
     * color.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Action mode was destroyed
        TL.v(this, "ON DESTROY ACTION MODE");
        setNormalColors();
        clearSelection();
        currentActionMode = null;
        updateFilterDescriptionView();
        showBottomAppBar();
        showFloatingActionButton();
    }

    /**
     * Repaints selected rows whenever the mode is prepared, for example after invalidate in
     * onCreateActionMode.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        TL.v(this, "ON PREPARE ACTION MODE");
        updateSelectedRowColors();
        return true;
    }

    /**
     * Paints only selected rows; other rows keep whatever loaded or default color they have.
     */
    private void updateSelectedRowColors() {
        for (TableRow row : rows) {
            int rowID = (int)row.getID();
            if (selectedItems.contains(rowID)) {
                row.setBackgroundColor(selectedColor);
            }
        }
    }

    // ==== INTERFACE METHODS ====

    protected void setNormalColors() {
        // Status bar color is set only on API level 21 and later, where the window supports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getColor(R.color.primary_dark));
        }
        setFloatingActionButtonTint(R.color.primary);
        setFilterButtonColor(R.color.button);
    }

    protected void setActionModeColors() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getColor(R.color.actionModeStatusBarColor));
        }
        setFloatingActionButtonTint(R.color.actionModeFABTint);
        setFilterButtonColor(R.color.actionModeButtonColor);
    }

    /**
     * The floating button may be absent from the layout, in which case no tint is applied.
     */
    private void setFloatingActionButtonTint(int tintResourceID) {
        FloatingActionButton filterFab = findViewById(R.id.filter_list_fab);
        if (filterFab == null) return;
        filterFab.setBackgroundTintList(ColorStateList.valueOf(getColor(tintResourceID)));
    }

    /**
     * Prefers the map's last live location and falls back to the last position stored in the app
     * preferences.
     */
    protected DBPoint getCurrentPositionWGS() {
        MapViewManager mapViewManager = getMapViewManager();
        if (mapViewManager != null) {
            ExtendedLocation extendedLocation = mapViewManager.getPositionManager().getLastKnownLocation();
            if (extendedLocation != null) {
                return extendedLocation.getPositionWGS();
            }
        }
        return TopoGPSApp.getInstance(this).getPreferences().getLastKnownPositionWGS();
    }

    /**
     * Returns the visible map area, or null when the subclass has no map view manager.
     */
    protected WGSBounds getMapWGSBounds() {
        MapViewManager mapViewManager = getMapViewManager();
        if (mapViewManager==null) return null;
        return mapViewManager.getBaseLayerManager().getMapView().getWGSBounds();
    }
}
