/*
 * Custom ViewGroup that places all of its children at its left edge, over one another, and takes
 * its size from the largest child. setAdditionalHeight triggers a new measure so that the extra
 * space is added to the resolved height.
 */
package nl.teltevex.topogps.layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * As wide as its widest child (at most the width it is given) and as high as its highest child plus
 * an additional height, with the children at its top or bottom: the extra height enlarges the
 * touch area away from the screen edge.
 */
public class AlignableLayout extends ViewGroup {

    public enum AlignableLayoutType { TOP, BOTTOM }

    private final AlignableLayoutType type;
    private int additionalHeight = 0;

    public AlignableLayout(Context context, AlignableLayoutType type) {
        super(context);
        this.type = type;
    }

    public void setAdditionalHeight(int additionalHeight) {
        this.additionalHeight = additionalHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Under a finite width limit the children get AT_MOST that width, and an unspecified width
        // is passed on as it is.
        int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children get the layout's own height spec, so no room is set aside for the extra
            // height.
            measureChild(child, childWidthSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) width = Math.min(width, maxWidth);
        // Example: children 80 and 120 high with an additional height of 40 ask for 160.
        // resolveSize caps that at an AT_MOST limit or replaces it with an EXACTLY size.
        setMeasuredDimension(width, resolveSize(height + additionalHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // BOTTOM puts each child's bottom on the layout's bottom, so the extra height lies
            // above the children; TOP leaves it below them.
            int top = type == AlignableLayoutType.TOP ? 0 : b - t - child.getMeasuredHeight();
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
