/*
 * Builds, once in onCreate, a flat list of TitleRows for the folder tree: the root row, then a
 * depth-first walk in which each folder's subfolders follow it, indented one step deeper. The walk
 * moves the cache's current folder as it descends and closes the cache in a finally block, so the
 * cache is closed even when the walk throws. Each row carries a folder LID as its ID, which
 * onListItemClick hands back to the caller.
 */
package nl.teltevex.topogps.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

import be.rdzl.topo.gps.R;
import nl.teltevex.topogps.database.FolderItemCache;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.table.TitleRow;
import nl.teltevex.topogps.tools.ActivityTools;
import nl.teltevex.topogps.tools.NT;

/**
 * Picks the folder that a folder list moves its selection to: the whole folder tree, indented,
 * without the folders being moved ("forbiddenFolderLIDs") and what lies inside them. A tap returns
 * the folder's LID as "selectedFolderLID".
 */
public abstract class FolderSelectActivity extends TableRowActivity {

    protected abstract FolderItemCache<?> createFolderItemCache();

    protected abstract String getRootFolderTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.folderSelect_title);
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(true);
        // A missing extra becomes an empty list, so then no folder is left out.
        ArrayList<Integer> forbidden = NT.nonNull(getIntent().getIntegerArrayListExtra("forbiddenFolderLIDs"), new ArrayList<>());
        FolderItemCache<?> cache = createFolderItemCache();
        try {
            // Whatever folder the new cache reports as current is taken as the root.
            int rootLID = cache.getCurrentFolderLID();
            rows.add(new TitleRow(getRootFolderTitle(), rootLID));
            addFolders(cache, rootLID, 1, forbidden);
        } finally {
            cache.close();
        }
        adapter.notifyDataSetChanged();
    }

    private void addFolders(FolderItemCache<?> cache, int folderLID, int depth, ArrayList<Integer> forbidden) {
        cache.setCurrentFolder(folderLID);
        for (FolderItem item : cache.getFolderItemsWithFilter(null, null)) {
            // Skipping a forbidden folder skips its whole subtree too, because the recursion below
            // is never reached for it. Non-folder items are skipped the same way.
            if (!item.isFolder() || forbidden.contains(item.getLID())) continue;
            rows.add(new TitleRow("\u2003".repeat(depth) + NT.nonNull(item.getTitle(), ""), item.getLID()));
            // Depth grows by one per level, so the recursion goes as deep as the folders are
            // nested.
            addFolders(cache, item.getLID(), depth + 1, forbidden);
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The long id that the list reports for the row is narrowed to an int for the result.
        setResult(Activity.RESULT_OK, new Intent().putExtra("selectedFolderLID", (int) id));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ActivityTools.finishOnUp(this, item) || super.onOptionsItemSelected(item);
    }
}
