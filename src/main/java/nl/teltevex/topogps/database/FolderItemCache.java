/*
 * Generic store for one folder tree in the shared items database. Subclasses name the table and
 * fill the hooks for their own columns and dependent rows, while this class handles the shared
 * columns, the current folder and the tree rules. Every read goes through query, which builds bare
 * items; the load methods then call completeItem. Saves and removals call didSaveItem and
 * willRemoveItem inside one transaction, so dependent rows change together with the item row.
 * FolderMetadataCache answers the questions about root, parents, descendants and validity. close
 * must be called to release both it and the database reference.
 */
package nl.teltevex.topogps.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import nl.teltevex.topogps.database.newfolder.FolderMetadataCache;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Items and folders of one folder tree (routes or waypoints) in the items database, with a current
 * folder that new items are saved into. The list items of getFolderItemsWithFilter carry their own
 * row only; the load methods add everything an item holds.
 */
public abstract class FolderItemCache<T extends FolderItem> {

    /**
     * Shared connection from ItemsDatabase.open. close() gives back the reference taken there.
     */
    protected final SQLiteDatabase db;
    protected final String table;
    protected final FolderMetadataCache folders;
    /**
     * Stays NO_LID until first read; getCurrentFolderLID then resolves it to the root folder.
     */
    private int currentFolderLID = FolderItem.NO_LID;

    protected FolderItemCache(FolderMetadataCache folders, SQLiteDatabase db, String table) {
        this.folders = folders;
        this.db = db;
        this.table = table;
    }

    // ---- Item kind

    protected abstract T newItem();

    /** Reads the item's own columns (the folder-item columns are read here). */
    protected abstract void readItem(Cursor c, T item);

    /** Writes the item's own columns. */
    protected abstract void writeItem(T item, ContentValues v);

    /** Saves what belongs to the saved item (LID and unique ID set). */
    protected void didSaveItem(T item) {
    }

    /** Adds what belongs to the loaded item (tracks, waypoints, images). */
    protected void completeItem(T item) {
    }

    /** Removes what belongs to the item that is removed. */
    protected void willRemoveItem(T item) {
    }

    /**
     * By default a non-folder list item's subtitle is its description; subclasses may return
     * something else.
     */
    protected String subTitle(T item, SystemOfMeasurementFormatter formatter) {
        return item.getDescription();
    }

    /**
     * Closes the folder metadata cache and releases the database reference acquired in
     * ItemsDatabase.open. The cache must not be used afterwards.
     */
    public void close() {
        folders.close();
        db.releaseReference();
    }

    // ---- Current folder

    public int getCurrentFolderLID() {
        // Resolved on first use, so a new cache starts in the root folder.
        if (currentFolderLID == FolderItem.NO_LID) currentFolderLID = folders.getRootFolderLID();
        return currentFolderLID;
    }

    /** A LID that is no folder selects the root folder. */
    public void setCurrentFolder(int folderLID) {
        // A stale LID, such as that of a removed folder, puts the cache back at the root folder.
        currentFolderLID = folders.isValidFolderWithLID(folderLID) ? folderLID : folders.getRootFolderLID();
    }

    /** The folders from the root folder down to the current folder. */
    public ArrayList<FolderItem> getCurrentFolderTree() {
        ArrayList<FolderItem> tree = new ArrayList<>();
        // Walks up through getParentFolderLID until it gives 0 or less. Inserting at index 0 puts
        // the topmost folder first: current 7 with parent 3 and root 1 gives [1, 3, 7].
        for (int lid = getCurrentFolderLID(); lid > 0; lid = folders.getParentFolderLID(lid)) {
            // Each folder is loaded completed, as loadItemWithLID does. A missing row stops the
            // walk and keeps the folders found so far.
            T folder = loadItemWithLID(lid);
            if (folder == null) break;
            tree.add(0, folder);
        }
        return tree;
    }

    public FList<T> loadFolderItemsFromCurrentFolder() {
        return loadItemsWithFolderLID(getCurrentFolderLID());
    }

    // ---- Loading

    /** The item with all it holds, or null when there is none. */
    public T loadItemWithLID(int LID) {
        // lid is the primary key, so the list holds at most one item.
        FList<T> items = query("lid = ?", new String[]{String.valueOf(LID)});
        if (items.isEmpty()) return null;
        completeItem(items.get(0));
        return items.get(0);
    }

    /** The folders and items directly in the folder, each with all it holds. */
    public FList<T> loadItemsWithFolderLID(int folderLID) {
        // Items in subfolders are not included. Every result is completed, which for routes means
        // their points and waypoints are read as well.
        FList<T> items = query("folder_lid = ?", new String[]{String.valueOf(folderLID)});
        for (T item : items) completeItem(item);
        return items;
    }

    /**
     * Without a filter (filter state disabled): the current folder, folders first. With one: the
     * items of the whole tree that it keeps. Sorted by title, with the subtitles set.
     */
    public ArrayList<FolderItem> getFolderItemsWithFilter(Filter filter, SystemOfMeasurementFormatter formatter) {
        // Without a filter, only the current folder's rows are listed. With a filter, folders are
        // left out and every item in the table is passed to it, wherever it lies. These list items
        // are never completed.
        FList<T> items = filter == null ? query("folder_lid = ?", new String[]{String.valueOf(getCurrentFolderLID())})
                : query("is_folder = 0", null).filter(filter::keeps);
        Comparator<T> byTitle = Comparator.comparing(item -> item.getTitle() == null ? "" : item.getTitle().toLowerCase(Locale.ROOT));
        // false sorts before true, so folders (whose negated flag is false) come first. Within
        // each group, titles are compared in lower case under Locale.ROOT, with a null title
        // treated as empty.
        items.sort(Comparator.comparing((T item) -> !item.isFolder()).thenComparing(byTitle));
        for (T item : items) {
            // Folders keep no subtitle.
            if (!item.isFolder()) item.setSubTitle(subTitle(item, formatter));
        }
        return new ArrayList<>(items);
    }

    protected FList<T> query(String selection, String[] selectionArgs) {
        FList<T> items = new FList<>();
        // Reads all columns, ordered by lid, which rises with each insert.
        try (Cursor c = db.query(table, null, selection, selectionArgs, null, null, "lid")) {
            while (c.moveToNext()) {
                T item = newItem();
                // The shared folder-item columns are read here, before readItem adds the
                // subclass's own columns.
                item.setLID(ItemsDatabase.getInt(c, "lid"));
                item.setUniqueID(ItemsDatabase.getString(c, "unique_id"));
                item.setFolderLID(ItemsDatabase.getInt(c, "folder_lid"));
                item.setFolder(ItemsDatabase.getInt(c, "is_folder") != 0);
                item.setTitle(ItemsDatabase.getString(c, "title"));
                item.setDescription(ItemsDatabase.getString(c, "description"));
                item.setCreationDate(ItemsDatabase.getDate(c, "creation_date"));
                item.setUpdatedDate(ItemsDatabase.getDate(c, "updated_date"));
                readItem(c, item);
                items.add(item);
            }
        }
        return items;
    }

    // ---- Saving, moving, removing

    /**
     * Updates the item's row when it is stored, else adds it to the current folder, with a new LID
     * and a unique ID that no other item of the tree has. Returns false on a database error.
     */
    public boolean saveItem(T item) {
        return saveItem(item, getCurrentFolderLID());
    }

    /** Adds a new folder with the given title to the current folder. */
    public boolean saveNewFolder(String title) {
        T folder = newItem();
        folder.setFolder(true);
        folder.setTitle(title);
        folder.setCreationDate(new Date());
        return saveItem(folder);
    }

    /**
     * Package-private variant that lets RouteCache store a route's waypoints under the route's LID
     * instead of the current folder.
     */
    boolean saveItem(T item, int folderLIDForNewItem) {
        ContentValues v = new ContentValues();
        v.put("is_folder", item.isFolder() ? 1 : 0);
        v.put("title", item.getTitle());
        v.put("description", item.getDescription());
        ItemsDatabase.put(v, "creation_date", item.getCreationDate());
        ItemsDatabase.put(v, "updated_date", item.getUpdatedDate());
        // v holds no unique_id or folder_lid at this point, so an update leaves both as stored;
        // only a new row gets them below.
        writeItem(item, v);
        db.beginTransaction();
        try {
            String[] lid = {String.valueOf(item.getLID())};
            // An update that matches no row, because the stored row is gone, falls through to an
            // insert, the same as for an item that never had a LID.
            if (item.getLID() == FolderItem.NO_LID || db.update(table, v, "lid = ?", lid) == 0) {
                String uniqueID = item.getUniqueID();
                // The item's unique ID is kept unless it is null or another row of this table
                // already has it; in those cases a random UUID replaces it.
                if (uniqueID == null || isUniqueIDTaken(uniqueID)) uniqueID = UUID.randomUUID().toString();
                v.put("unique_id", uniqueID);
                v.put("folder_lid", folderLIDForNewItem);
                // insertOrThrow turns a failed insert into an SQLException, which the catch below
                // turns into false.
                int newLID = (int) db.insertOrThrow(table, null, v);
                item.setLID(newLID);
                item.setUniqueID(uniqueID);
                item.setFolderLID(folderLIDForNewItem);
            }
            // didSaveItem runs inside the transaction. If it throws an SQLException, as RouteCache
            // does, endTransaction rolls back the item row and its dependent rows together and the
            // method returns false.
            didSaveItem(item);
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private boolean isUniqueIDTaken(String uniqueID) {
        // Looks only in this cache's table.
        try (Cursor c = db.rawQuery("SELECT 1 FROM " + table + " WHERE unique_id = ?", new String[]{uniqueID})) {
            return c.moveToFirst();
        }
    }

    /**
     * Moves the item into the folder targetFolderLID. Refused (false) when the target is no folder,
     * the item is the root folder, or the target is the item itself or lies inside it.
     */
    public boolean moveItemToFolder(FolderItem item, int targetFolderLID) {
        int lid = item.getLID();
        // A parent LID of 0 or less marks the root folder, which cannot be moved. The target must
        // be a valid folder.
        if (!folders.isValidFolderWithLID(targetFolderLID) || folders.getParentFolderLID(lid) <= 0) return false;
        // Refusing the item itself and its descendants keeps the tree free of cycles. Moving
        // folder 3 into its subfolder 5 would leave neither folder reachable from the root.
        if (lid == targetFolderLID || folders.getDescendantLIDs(lid).contains(targetFolderLID)) return false;
        ContentValues v = new ContentValues();
        v.put("folder_lid", targetFolderLID);
        // If no row was updated, the item is not stored, and its folder LID is left unchanged.
        if (db.update(table, v, "lid = ?", new String[]{String.valueOf(lid)}) == 0) return false;
        item.setFolderLID(targetFolderLID);
        return true;
    }

    /** Removes the items' rows and what belongs to them, folders or not. */
    void removeItems(FList<T> items) {
        // willRemoveItem runs first, so dependent rows go before the item's own row. No
        // transaction is opened here, so callers run this inside their own.
        for (T item : items) {
            willRemoveItem(item);
            db.delete(table, "lid = ?", new String[]{String.valueOf(item.getLID())});
        }
    }

    /**
     * Removes the item, or the folder with everything in it. A folder that is not empty is only
     * removed with force; the root folder never. Returns false when nothing was removed.
     */
    public boolean removeItemWithLID(int LID, boolean force) {
        // Refuses the root folder, whose parent LID is 0 or less.
        if (folders.getParentFolderLID(LID) <= 0) return false;
        FList<Integer> descendants = folders.getDescendantLIDs(LID);
        // A non-empty descendant list needs force; an empty list always passes.
        if (!descendants.isEmpty() && !force) return false;
        db.beginTransaction();
        try {
            // The LID itself goes first, and everything is removed in one transaction. An
            // exception skips setTransactionSuccessful and rolls everything back.
            descendants.add(0, LID);
            // A LID without a row gives an empty query result and removes nothing.
            for (int lid : descendants) removeItems(query("lid = ?", new String[]{String.valueOf(lid)}));
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }
}
