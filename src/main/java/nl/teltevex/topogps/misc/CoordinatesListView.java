/*
 * A ListView whose requestFocus(int, Rect) always reports failure without focusing, while focus
 * search into its children still goes through the normal ListView path. The three constructors
 * only pass their arguments on, so the view can be created from code or inflated from layouts with
 * attributes and a style.
 */
package nl.teltevex.topogps.misc;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that never takes focus through requestFocus().
 */
public class CoordinatesListView extends ListView {

    public CoordinatesListView(Context context)  {
        super(context);
    }

    public CoordinatesListView(Context   context,
                       AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatesListView (Context context,
                        AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }
}
