/*
 * Abstract ViewGroup that supplies only the shared anchor fields and the LayoutParams type, while
 * subclasses do the measuring and placing.
 */
package nl.teltevex.topogps.layouts;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Base of layouts whose children sit at a point (x, y) shifted by an anchor times their size:
 * anchor -0.5 centres a child on its point, 0 puts its top-left corner there. A child's own
 * anchor wins over the layout's.
 */
public abstract class AnchorLayout extends ViewGroup {

    /**
     * Anchor for the whole layout, used for any child whose own anchor is null.
     */
    protected float anchorX = 0f;
    protected float anchorY = 0f;

    public AnchorLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // When this returns false, ViewGroup.addView converts the params through
        // generateLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, null, null);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over: the point becomes (0, 0) and both anchors become null.
        return new LayoutParams(p.width, p.height, 0, 0, null, null);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;
        /**
         * A null anchor means the child uses the layout's anchor.
         */
        public Float anchorX;
        public Float anchorY;

        public LayoutParams(int width, int height, int x, int y, Float anchorX, Float anchorY) {
            super(width, height);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }
}
