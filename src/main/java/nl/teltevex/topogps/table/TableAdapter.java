/*
 * Feeds TableRows to a ListView. Each getView asks the row for its own view and ignores
 * convertView, and IGNORE_ITEM_VIEW_TYPE keeps the list from offering row views to other
 * positions. setItems replaces the list, and setAllEnabled gates taps on every row at once.
 */
package nl.teltevex.topogps.table;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows a list of rows as given (not copied): rows added to the list appear after
 * notifyDataSetChanged. An item's id is its row's id. Rows keep their own views, so none are
 * recycled between positions.
 */
public class TableAdapter extends BaseAdapter {

    private List<TableRow> rows;
    private boolean allEnabled = true;

    public TableAdapter(Context context, List<TableRow> rows) {
        this.rows = rows;
    }

    public void setItems(List<TableRow> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    /**
     * With false no row takes list item clicks.
     */
    public void setAllEnabled(boolean allEnabled) {
        this.allEnabled = allEnabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public TableRow getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rows.get(position).getID();
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each position, so disabled rows such as section
        // headers take no taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row takes taps only when both the adapter and the row allow it.
        return allEnabled && rows.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row keeps one view, and convertView is never used.
        return rows.get(position).getView(parent);
    }
}
