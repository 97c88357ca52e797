/*
 * Base of every row. getView inflates the layout once and calls onCreateView that first time only,
 * then calls bind on every call. Setters call update, so a shown row rebinds at once, while a row
 * not yet shown keeps its values in fields until the first getView.
 */
package nl.teltevex.topogps.table;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.teltevex.topogps.tools.ViewTools;

/**
 * One row of a table list. Each row inflates its own layout once and keeps that view, so typed
 * input, focus and colour stay with the row; setters store the value and refresh a bound view.
 */
public abstract class TableRow {

    private final long id;
    /**
     * Null means the layout's own background; kept so a colour set before inflating is applied
     * later.
     */
    private Integer backgroundColor = null;
    protected View view = null;

    public TableRow(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }

    protected abstract int getLayoutResourceID();

    /**
     * Looks up the views and sets their listeners; runs once, right after inflating.
     */
    protected void onCreateView(View view) {
    }

    /**
     * Puts the row's values into its views.
     */
    protected abstract void bind();

    /**
     * Whether a tap on the row is a list item click.
     */
    public boolean isEnabled() {
        return true;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public View getView(ViewGroup parent) {
        if (view == null) {
            // attachToRoot is false, so the list adds the view itself.
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResourceID(), parent, false);
            onCreateView(view);
        } else if (view.getParent() != parent) {
            // A view can have only one parent, so it leaves the old one before being handed to
            // another.
            ViewTools.removeFromParent(view);
        }
        bind();
        if (backgroundColor != null) {
            // Applied after bind, so it wins over any background bind sets.
            view.setBackgroundColor(backgroundColor);
        }
        return view;
    }

    protected void update() {
        // Without a view there is nothing to refresh; the next getView binds the current values.
        if (view != null) {
            bind();
        }
    }

    /**
     * Sets the text of a text view of this row if the layout has it; returns the view or null.
     */
    protected TextView setText(int viewID, CharSequence text) {
        // Needs view, so it is called only from bind.
        TextView textView = view.findViewById(viewID);
        if (textView != null) {
            textView.setText(text);
        }
        return textView;
    }
}
