/*
 * ViewGroup whose layout pass stretches every visible child over its whole area.
 */
package nl.teltevex.topogps.layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * View group that neither scales nor moves its children: each child covers the layout, and the
 * map layers built on it draw their own content.
 */
public class StaticLayout extends ViewGroup {

    public StaticLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Child coordinates are relative to this layout, so (0, 0) to its width and height
                // covers it wherever it sits.
                child.layout(0, 0, r - l, b - t);
            }
        }
    }
}
