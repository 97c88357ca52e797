/*
 * Places marker views and their labels at map coordinates that are multiplied by a shared scale
 * and shifted by a shared offset. setScale and setOffset store that state and request a new
 * layout. onLayout then reads each visible child's layout params: CenterLayoutParams centre the
 * child on its point, while LabelLayoutParams use viewRect to place the child beside the point
 * according to a MarkerLabelPosition and to set the view's pivot. Children that are GONE or that
 * have any other params type are not positioned here.
 */
package nl.teltevex.topogps.layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import nl.teltevex.topogps.marker.MarkerLabelPosition;
import nl.teltevex.topogps.marker.ViewRect;

public class MarkerLayout extends ViewGroup {

    protected double scale = 1.0d;
    private int verticalOffset = 0;
    private int horizontalOffset = 0;

    public MarkerLayout(Context context){
        super(context);
    }

    public void setScale(double scale){
        this.scale = scale;
        requestLayout();
    }

    public double getScale(){
        return this.scale;
    }

    /**
     * Offsets are in the same unscaled units as child coordinates. onLayout multiplies them by
     * scale and subtracts them, so a positive offset moves every child left and up.
     */
    public void setOffset(int horizontal, int vertical){
        this.verticalOffset = vertical;
        this.horizontalOffset = horizontal;
        requestLayout();
    }

    public int getHorizontalOffset(){
        return this.horizontalOffset;
    }

    public int getVerticalOffset(){
        return this.verticalOffset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured only so their sizes are ready for onLayout. This layout's own size
        // is the suggested minimum resolved against the specs, so an EXACTLY spec gives exactly
        // its size whatever the children are.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxHeight = Math.max(0, this.getSuggestedMinimumHeight());
        int maxWidth = Math.max(0, this.getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                final int w = child.getMeasuredWidth();
                final int h = child.getMeasuredHeight();
                if (layoutParams instanceof CenterLayoutParams) {
                    CenterLayoutParams lp = (CenterLayoutParams)layoutParams;
                    // Adding 0.5 before the int cast rounds non-negative coordinates to the
                    // nearest pixel. Example: x=50 at scale 1.5 gives 75.5, which casts to 75. A
                    // width of 20 then gives left 65, and a horizontal offset of 10 scales to 15,
                    // so left ends at 50.
                    final double x = lp.x * scale + 0.5d;
                    final double y = lp.y * scale + 0.5d;
                    int newleft = ((int) x) - w / 2;
                    newleft = newleft-(int)Math.round(this.horizontalOffset*scale);
                    int newtop = ((int) y) - h / 2;
                    newtop = newtop -(int)Math.round(this.verticalOffset*scale);
                    child.layout(newleft, newtop, newleft + w, newtop + h);
                }
                if (layoutParams instanceof LabelLayoutParams) {
                    LabelLayoutParams lp = (LabelLayoutParams)layoutParams;
                    ViewRect viewrect = lp.viewRect(this.scale, w, h, this.horizontalOffset, this.verticalOffset);
                    child.layout(viewrect.left,viewrect.top,viewrect.right,viewrect.bottom);
                    // The pivot is the label's anchor point measured from its own top-left corner,
                    // so scaling the label keeps that point fixed on the marker.
                    child.setPivotX(viewrect.pivotX);
                    child.setPivotY(viewrect.pivotY);
                }
            }
        }
    }

    public static class CenterLayoutParams extends  ViewGroup.LayoutParams {

        int x;
        int y;

        public CenterLayoutParams(int w, int h, int x, int y){
            super(w, h);
            this.x = x;
            this.y = y;
        }
        /**
         * Builds the same rectangle that onLayout computes inline for centred children, with the
         * pivot at the child's middle.
         */
        public ViewRect viewRect(double scale, int w, int h, int horizontalOffset, int verticalOffset){
            final double px = x * scale + 0.5d;
            final double py = y * scale + 0.5d;
            ViewRect r = new ViewRect();
            int newleft = ((int) px) - w / 2;
            newleft = (newleft)-(int)Math.round(horizontalOffset*scale);
            r.left = newleft;
            int newtop = ((int) py) - h / 2;
            newtop = newtop-(int)Math.round(verticalOffset*scale);
            r.top = newtop;
            r.right = r.left + w;
            r.bottom = r.top + h;
            r.pivotX = w /2.0f;
            r.pivotY = h /2.0f;
            return r;
        }
    }

    public static class LabelLayoutParams extends  ViewGroup.LayoutParams {

        public MarkerLabelPosition position;
        public int x;
        public int y;
        public int horizontalGap;
        public int verticalGap;

        public LabelLayoutParams(MarkerLabelPosition position,int w, int h, int x, int y, int horizontalGap, int verticalGap){
            super(w, h);
            this.position = position;
            this.x = x;
            this.y = y;
            this.horizontalGap = horizontalGap;
            this.verticalGap = verticalGap;
        }

        public ViewRect viewRect(double scale, int w, int h, int horizontalOffset, int verticalOffset) {
            return viewRect(this.position, scale, w, h, horizontalOffset, verticalOffset);
        }

        /**
         * Example: x=100 at scale 2 gives px 200. RIGHT_OF_ICON with gap 4 and height 20 gives dx
         * 4 and dy -11. With zero offsets the label's left is 204 and its top is py-11, and the
         * pivot (-4, 11) points back to the marker point.
         */
        public ViewRect viewRect(MarkerLabelPosition position, double scale, int w, int h, int horizontalOffset, int verticalOffset){

            int px = (int)(x * scale + 0.5d);
            int py = (int)(y * scale + 0.5d);
            // The offsets are scaled and negated here so they can be added below, which matches
            // the subtraction used for centred children.
            horizontalOffset=-(int)Math.round(horizontalOffset*scale);
            verticalOffset=-(int)Math.round(verticalOffset*scale);

            int dx = 0;
            int dy = 0;
            // A position that matches no case leaves dx and dy at zero, so the child's top-left
            // corner lands on the point.
            switch (position){
                case LEFT_OF_ICON:
                    dx = -horizontalGap -w;
                    // The point sits 55% of the way down the label, so side labels ride slightly
                    // above vertical centre.
                    dy = -Math.round(h *0.55f);
                    break;
                case RIGHT_OF_ICON:
                    dx = horizontalGap;
                    dy = -Math.round(h *0.55f);
                    break;
                case ABOVE_ICON:
                    dx = -(w/2);
                    dy = -verticalGap-h;
                    break;
                case BELOW_ICON:
                    dx = -(w/2);
                    dy = verticalGap;
                    break;
                case CENTER:
                    dx = -(w/2);
                    dy = -(h/2);
                    break;

            }

            ViewRect r = new ViewRect();
            r.left = (px + dx)+horizontalOffset;
            r.top= (py + dy) + verticalOffset;
            r.right=r.left + w;
            r.bottom=r.top + h;
            r.pivotX=-dx;
            r.pivotY=-dy;
            return r;
        }
    }

}
