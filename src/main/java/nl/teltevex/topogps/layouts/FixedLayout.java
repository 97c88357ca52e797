/*
 * Custom ViewGroup that takes the size its parent allows and places every visible child on its
 * own. onMeasure turns each child's LayoutParams into exact or at-most specs, and a width can come
 * from the layout width or from the child's own height. onLayout then turns the relative position,
 * the offset and the anchor into the child's left-top corner. The create… factories set the anchor
 * and the matching relative position together.
 */
package nl.teltevex.topogps.layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places each child at a fixed point: the anchor position picks the point of the child (left/top,
 * centre, right/bottom) that lies at the relative position of the layout (fractions of its size)
 * moved by x, y; offsets from a right or bottom edge count inwards. A MATCH_PARENT or WRAP_CONTENT
 * width is the layout width times widthScale less widthOffset; WIDTH_FROM_HEIGHT makes the width
 * the child's height times widthScale.
 */
public class FixedLayout extends ViewGroup {

    public enum AnchorPosition {
        /**
         * The fractions pick the point of the child that is placed. Through create, they also pick
         * where that point sits in the layout.
         */
        LEFT_TOP(0f, 0f), CENTER_TOP(0.5f, 0f), CENTER(0.5f, 0.5f), LEFT_BOTTOM(0f, 1f), RIGHT_BOTTOM(1f, 1f);

        final float horizontal;
        final float vertical;

        AnchorPosition(float horizontal, float vertical) {
            this.horizontal = horizontal;
            this.vertical = vertical;
        }
    }

    /** doNotFitSystemWindows: the owner applies the system bar offsets itself. */
    public FixedLayout(Context context, boolean doNotFitSystemWindows) {
        super(context);
        setFitsSystemWindows(!doNotFitSystemWindows);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the parent's size for AT_MOST and EXACTLY specs, so the layout
        // fills whatever it is offered.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A negative height (MATCH_PARENT or WRAP_CONTENT) becomes the layout's height. It is
            // exact for MATCH_PARENT and an AT_MOST limit for WRAP_CONTENT.
            int childHeight = lp.height >= 0 ? lp.height : height;
            int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, lp.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            int widthSpec;
            // WIDTH_FROM_HEIGHT is negative too, so it has to be tested before the general
            // lp.width < 0 branch. Example: a height of 48 and widthScale 2 give an exact width of
            // 96.
            if (lp.width == LayoutParams.WIDTH_FROM_HEIGHT) {
                widthSpec = MeasureSpec.makeMeasureSpec(Math.round(childHeight * lp.widthScale), MeasureSpec.EXACTLY);
            } else if (lp.width < 0) {
                // Example: layout width 1080, widthScale 0.5 and widthOffset 20 give 520. An
                // offset larger than the scaled width gives 0 instead of a negative size.
                int available = Math.max(0, Math.round(width * lp.widthScale) - lp.widthOffset);
                widthSpec = MeasureSpec.makeMeasureSpec(available, lp.width == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            } else {
                widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            }
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            AnchorPosition anchor = lp.anchorPosition;
            // Offsets count inwards only for anchors on the right or bottom edge. Example:
            // RIGHT_BOTTOM in a layout 1080 wide with x 16 gives x = 1064, and subtracting the
            // whole child width puts the child's right edge 16 px inside the layout's. CENTER adds
            // x instead.
            float x = lp.relativeHorizontalPosition * width + (anchor.horizontal == 1f ? -lp.x : lp.x);
            float y = lp.relativeVerticalPosition * height + (anchor.vertical == 1f ? -lp.y : lp.y);
            int left = Math.round(x - anchor.horizontal * child.getMeasuredWidth());
            int top = Math.round(y - anchor.vertical * child.getMeasuredHeight());
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without these params sit at the layout's top-left and wrap their content.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, 0, 0);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** Width value: the height times widthScale. */
        public static final int WIDTH_FROM_HEIGHT = -11;

        public int x;
        public int y;
        public int widthOffset = 0;
        public float widthScale = 1f;
        public float relativeHorizontalPosition = 0f;
        public float relativeVerticalPosition = 0f;
        /**
         * The field is private, so it changes only through setAnchorPosition or create. The
         * relative positions default to the layout's top-left corner.
         */
        private AnchorPosition anchorPosition = AnchorPosition.LEFT_TOP;

        /** Left top at (x, y). */
        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }

        /** Keeps the relative position. */
        public void setAnchorPosition(AnchorPosition anchorPosition) {
            this.anchorPosition = anchorPosition;
        }

        /** The anchor at the same point of the layout, moved by x, y. */
        private static LayoutParams create(int width, int height, int x, int y, AnchorPosition anchor) {
            // Setting the relative position to the anchor's fractions puts the child's centre on
            // the layout's centre for CENTER. For RIGHT_BOTTOM it puts the child's bottom-right
            // corner on the layout's bottom-right corner.
            LayoutParams params = new LayoutParams(width, height, x, y);
            params.anchorPosition = anchor;
            params.relativeHorizontalPosition = anchor.horizontal;
            params.relativeVerticalPosition = anchor.vertical;
            return params;
        }

        public static LayoutParams createAnchorCenter(int width, int height, int x, int y) {
            return create(width, height, x, y, AnchorPosition.CENTER);
        }

        public static LayoutParams createAnchorLeftTop(int width, int height, int x, int y) {
            return create(width, height, x, y, AnchorPosition.LEFT_TOP);
        }

        public static LayoutParams createAnchorCenterTop(int width, int height, int x, int y) {
            return create(width, height, x, y, AnchorPosition.CENTER_TOP);
        }

        public static LayoutParams createAnchorLeftBottom(int width, int height, int x, int y) {
            return create(width, height, x, y, AnchorPosition.LEFT_BOTTOM);
        }

        public static LayoutParams createAnchorRightBottom(int width, int height, int x, int y) {
            return create(width, height, x, y, AnchorPosition.RIGHT_BOTTOM);
        }
    }
}
