/*
 * Lays out children at the fixed rectangles given by FixedLayout.LayoutParams and draws with the
 * canvas scaled by a factor. setOffset and setScale both recompute the offsets divided by scale,
 * and onLayout subtracts those values from each child's x and y, so the shift is expressed in
 * unscaled child units. The measured size is copied from this layout's own LayoutParams width and
 * height, so those params must be set before measuring.
 */
package nl.teltevex.topogps.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public class ScalingLayout extends FixedLayout {

    private double scale = 1.0d;
    private int verticalOffset = 0;
    private int horizontalOffset = 0;
    private int scaledVerticalOffset = 0;
    private int scaledHorizontalOffset = 0;

    public ScalingLayout(Context context) {
        super(context,false);
        // A ViewGroup normally skips onDraw, and without this call the canvas scaling below would
        // never run.
        this.setWillNotDraw(false);
    }

    public void setOffset(int horizontal, int vertical){
        this.verticalOffset = vertical;
        this.horizontalOffset = horizontal;
        updateScaledOffsets();
        requestLayout();
    }

    public int getVerticalOffset(){
        return this.verticalOffset;
    }

    public int getHorizontalOffset(){
        return this.horizontalOffset;
    }

    /**
     * This only invalidates, so the recomputed scaled offsets reach the children at the next
     * layout pass. Example: an offset of 30 at scale 2 becomes 15.
     */
    public void setScale(double scale){
        this.scale = scale;
        updateScaledOffsets();
        invalidate();
    }

    private void updateScaledOffsets(){
        scaledHorizontalOffset = (int)Math.round(this.horizontalOffset/this.scale);
        scaledVerticalOffset = (int)Math.round(this.verticalOffset/this.scale);
    }

    public double getScale(){
        return this.scale;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The scale is applied before the superclass draws, so its drawing is magnified about the
        // top-left corner.
        canvas.scale((float)this.scale,(float)this.scale);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        setMeasuredDimension(layoutParams.width,layoutParams.height);
    }

    @Override
    protected void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                if (layoutParams instanceof FixedLayout.LayoutParams) {
                    FixedLayout.LayoutParams lp = (FixedLayout.LayoutParams)layoutParams;
                    int left = lp.x-scaledHorizontalOffset;
                    int top = lp.y-scaledVerticalOffset;
                    int right = lp.x + lp.width - scaledHorizontalOffset;
                    int bottom = lp.y + lp.height - scaledVerticalOffset;
                    child.layout(left,top,right,bottom);
                }
            }
        }
    }
}
