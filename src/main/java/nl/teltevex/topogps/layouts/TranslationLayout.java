/*
 * Positions each visible child at its layout params x and y multiplied by a scale, then shifts it
 * by an anchor fraction of the child's own size. A null anchor on the child falls back to the
 * layout-wide anchorX or anchorY. onMeasure and onLayout use the same arithmetic, so the measured
 * size is the furthest right and bottom edge that any child reaches, and never less than the
 * suggested minimum. setScale requests a new layout, which repositions every child.
 */
package nl.teltevex.topogps.layouts;

import android.content.Context;
import android.view.View;

public class TranslationLayout extends AnchorLayout {


    protected double scale = 1.0d;

    public TranslationLayout(Context context){
        super(context);
    }

    public void setScale(double scale){
        this.scale = scale;
        requestLayout();
    }

    public double getScale(){
        return this.scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int maxHeight = 0;
        int maxWidth = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Every non-GONE child's params are cast to this LayoutParams type. A child added
                // with other params throws a ClassCastException here.
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final float ax = lp.anchorX == null ? anchorX : lp.anchorX;
                final float ay = lp.anchorY == null ? anchorY : lp.anchorY;
                int xadd = (int) (child.getMeasuredWidth() * ax);
                int yadd = (int) (child.getMeasuredHeight() * ay);
                final double px = lp.x * scale;
                final double py = lp.y * scale;
                // The extent reaches the child's right and bottom edges. Example: x=100 at scale
                // 1.5 gives 150; width 40 with anchor -0.5 adds -20, so the child ends at 170.
                maxWidth = Math.max(maxWidth, ((int)(px + 0.5d))+xadd+child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, ((int)(py + 0.5d))+yadd+child.getMeasuredHeight());
            }
        }
        maxHeight = Math.max(maxHeight, this.getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, this.getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                final double px = lp.x * scale;
                final double py = lp.y * scale;

                final float ax = lp.anchorX == null ? anchorX : lp.anchorX;
                final float ay = lp.anchorY == null ? anchorY : lp.anchorY;

                // An anchor of -0.5 centres the child on its point. The scaled position is rounded
                // by the +0.5 cast, but the anchor shift truncates toward zero: width 41 times
                // -0.5 gives -20.5, which becomes -20.
                int childLeft = ((int)(px + 0.5d))+(int)(width * ax);
                int childTop = ((int)(py + 0.5d))+(int)(height * ay);

                child.layout(childLeft, childTop, childLeft + width, childTop + height);

            }
        }
    }

}
