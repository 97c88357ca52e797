/*
 * Answers folder-structure questions with raw SQL over one table, where every row has a lid, a
 * folder_lid pointing to its parent (0 at the top level) and an is_folder flag. Subclasses only
 * choose the table. Folders are created on demand: asking for the root, or for a path, inserts the
 * folders that do not exist yet. Each instance holds a database reference until close.
 */
package nl.teltevex.topogps.database.newfolder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.util.Pair;

import java.util.Date;
import java.util.UUID;

import nl.teltevex.topogps.database.ItemsDatabase;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * The folder structure of one folder-tree table: the root folder, parents, descendants and
 * folders by path. Only LIDs and folder rows, never whole items.
 */
public abstract class FolderMetadataCache {

    protected final SQLiteDatabase db;
    protected final String table;

    protected FolderMetadataCache(Context context, String table) {
        this.db = ItemsDatabase.open(context);
        this.table = table;
    }

    public void close() {
        db.releaseReference();
    }

    /** The root folder's LID; the root folder is created when missing. */
    public int getRootFolderLID() {
        // Several top-level folders may exist, since createFolder accepts parent 0; the one with
        // the lowest lid is the root.
        try (Cursor c = db.rawQuery("SELECT lid FROM " + table + " WHERE folder_lid = 0 AND is_folder = 1 ORDER BY lid LIMIT 1", null)) {
            if (c.moveToFirst()) return c.getInt(0);
        }
        // With no top-level folder, an untitled one is created and its new LID is returned.
        return createFolder(null, 0);
    }

    public boolean isValidFolderWithLID(int LID) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM " + table + " WHERE lid = ? AND is_folder = 1", args(LID))) {
            return c.moveToFirst();
        }
    }

    /** The LID of the folder holding LID; 0 for the root folder, -1 when LID does not exist. */
    public int getParentFolderLID(int LID) {
        try (Cursor c = db.rawQuery("SELECT folder_lid FROM " + table + " WHERE lid = ?", args(LID))) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Creates a folder with title in the folder parentLID (0: a root folder); returns its LID. */
    public int createFolder(String title, int parentLID) {
        ContentValues v = new ContentValues();
        v.put("folder_lid", parentLID);
        v.put("is_folder", 1);
        v.put("title", title);
        // Every folder gets a fresh random unique ID and the current time as its creation date.
        v.put("unique_id", UUID.randomUUID().toString());
        ItemsDatabase.put(v, "creation_date", new Date());
        // The rowid returned by the insert is cast to int and used as the LID; insertOrThrow
        // throws instead of returning -1 on failure.
        return (int) db.insertOrThrow(table, null, v);
    }

    /** LIDs of all items and folders below folderLID, at any depth, parents before children. */
    public FList<Integer> getDescendantLIDs(int folderLID) {
        return descendants(folderLID, true);
    }

    /** LIDs of the items (not folders) below folderLID, at any depth. */
    public FList<Integer> getDescendantNonFolderLIDs(int folderLID) {
        return descendants(folderLID, false);
    }

    /**
     * Breadth-first walk, where the loop bound is read again on each pass so folders appended
     * while walking are visited too. The start folder itself is never in the result. Example:
     * folder 1 holds item 2 and folder 3, and folder 3 holds item 4; with folders the result is
     * [2, 3, 4], without folders it is [2, 4].
     */
    private FList<Integer> descendants(int folderLID, boolean withFolders) {
        FList<Integer> result = new FList<>();
        FList<Integer> folders = new FList<>();
        folders.add(folderLID);
        for (int i = 0; i < folders.size(); i++) {
            try (Cursor c = db.rawQuery("SELECT lid, is_folder FROM " + table + " WHERE folder_lid = ? ORDER BY lid", args(folders.get(i)))) {
                while (c.moveToNext()) {
                    boolean isFolder = c.getInt(1) != 0;
                    if (isFolder) folders.add(c.getInt(0));
                    if (withFolders || !isFolder) result.add(c.getInt(0));
                }
            }
        }
        return result;
    }

    /**
     * The LID of the folder at path ("a/b/" or "a/b", below baseFolderLID), creating the folders
     * that are missing. cache maps paths already resolved (below the same base) to LIDs; the
     * returned pair holds the LID and the cache with the new paths added.
     */
    public Pair<Integer, FMap<String, Integer>> getFolderLIDOfPath(String path, int baseFolderLID, FMap<String, Integer> cache) {
        // A null cache is replaced by a new map; a given map is changed in place and returned as
        // well.
        FMap<String, Integer> map = cache == null ? new FMap<>() : cache;
        int lid = baseFolderLID;
        String prefix = "";
        // Each component extends the prefix key, e.g. "a/b" gives the keys "a/" and then "a/b/",
        // so "a/b" and "a/b/" share cache entries; when the path yields no components the base LID
        // is returned unchanged.
        for (String name : StringTools.splitPathIntoComponents(path)) {
            prefix = prefix + name + "/";
            Integer known = map.get(prefix);
            if (known == null) {
                // A child folder with exactly this title under the current folder is reused (the
                // lowest lid wins), otherwise one is created.
                known = childFolderWithTitle(lid, name);
                if (known == null) known = createFolder(name, lid);
                map.put(prefix, known);
            }
            lid = known;
        }
        return new Pair<>(lid, map);
    }

    private Integer childFolderWithTitle(int parentLID, String title) {
        try (Cursor c = db.rawQuery("SELECT lid FROM " + table + " WHERE folder_lid = ? AND is_folder = 1 AND title = ? ORDER BY lid LIMIT 1",
                new String[]{String.valueOf(parentLID), title})) {
            return c.moveToFirst() ? c.getInt(0) : null;
        }
    }

    /**
     * Wraps an int as the one-element string array that rawQuery binds to its single placeholder.
     */
    protected static String[] args(int value) {
        return new String[]{String.valueOf(value)};
    }
}
