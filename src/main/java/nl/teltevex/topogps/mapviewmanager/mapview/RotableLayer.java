/*
 * A view group that is rotated and scaled with View rotation and pivot, and that maps points
 * between its parent's coordinates and its own xy content. The pivot is stored in scaled units
 * without the offsets, and is pushed to the View pivot multiplied by the current scale. Because of
 * this, setScale must run whenever the zoom changes, to keep the pivot and the measured size in
 * step. Horizontal and vertical offsets shift every conversion. Children are measured at the
 * scaled content size but laid out over the visible bounds.
 */
package nl.teltevex.topogps.mapviewmanager.mapview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

public class RotableLayer extends ViewGroup {

    private double scale;

    private int baseWidth;
    private int baseHeight;
    private int scaledWidth;
    private int scaledHeight;

    /**
     * Pivot in scaled units with the offsets taken out; see setScaledPivot.
     */
    private DBPoint scaledPivot;

    private int horizontalOffset;
    private int verticalOffset;

    public RotableLayer(Context context) {
        super(context);
        this.scale = 1.0;
        this.scaledPivot = new DBPoint(0, 0);
        this.horizontalOffset = 0;
        this.verticalOffset = 0;
    }

    public int getHorizontalOffset() { return horizontalOffset; }
    public int getVerticalOffset() { return verticalOffset; }

    public void setOffset(int horizontalOffset, int verticalOffset) {
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }

    /**
     * Refreshes both the scaled size and the View pivot, which depend on the scale.
     */
    public void setScale(double scale) {
        this.scale = scale;
        updateScaledWidth();
        updatePivot();
    }

    // scaled x,y --> xy
    public DBPoint xyFromParentCoordinates(DBPoint parentPoint) {
        // At zero rotation only the offsets apply. Otherwise the point is turned by the negative
        // angle about the pivot. With 90 degrees, a pivot at (0,0) and the point (1,0), the result
        // is (0,-1) plus the offsets.
        double angle = Math.toRadians(getRotation());
        if (angle == 0) {
            return new DBPoint(parentPoint.x + horizontalOffset, parentPoint.y + verticalOffset);
        } else {
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);
            double a = scaledPivot.x;
            double b = scaledPivot.y;
            double u = parentPoint.x - a;
            double v = parentPoint.y - b;

            return new DBPoint(a + u * cosAngle + v * sinAngle + horizontalOffset,
                    b - u * sinAngle + v * cosAngle + verticalOffset);
        }
    }

    // unscaled x,y --> xy
    public DBPoint unscaled_xyFromUnscaledParentCoordinates(DBPoint unscaledParentPoint) {
        double angle = Math.toRadians(getRotation());
        if (angle == 0) {
            // The same as xyFromParentCoordinates in unscaled units: the View pivot is used and
            // the offsets are multiplied by scale.
            return new DBPoint(unscaledParentPoint.x + horizontalOffset * scale,
                    unscaledParentPoint.y + verticalOffset * scale);
        } else {
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);
            double a = getPivotX();
            double b = getPivotY();
            double u = unscaledParentPoint.x - a;
            double v = unscaledParentPoint.y - b;

            return new DBPoint(
                    a + u * cosAngle + v * sinAngle + horizontalOffset * scale,
                    b - u * sinAngle + v * cosAngle + verticalOffset * scale
            );
        }
    }

    // xy --> scaled x,y
    public DBPoint parentCoordinatesFrom_xy(DBPoint xyPoint) {
        // The inverse of xyFromParentCoordinates: it removes the offsets first, then turns by the
        // positive angle. So (0,-1) at 90 degrees about (0,0) maps back to (1,0).
        double angle = Math.toRadians(getRotation());
        if (angle == 0) {
            return new DBPoint(xyPoint.x - horizontalOffset, xyPoint.y - verticalOffset);
        } else {
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);
            double a = scaledPivot.x;
            double b = scaledPivot.y;
            double u = xyPoint.x - horizontalOffset - a;
            double v = xyPoint.y - verticalOffset - b;

            return new DBPoint(a + u * cosAngle - v * sinAngle, b + u * sinAngle + v * cosAngle);
        }
    }


    /**
     * The offsets are removed on the way in and added back by getScaledPivot. A round trip returns
     * the same point only while the offsets are unchanged.
     */
    public void setScaledPivot(DBPoint pivot) {
        scaledPivot = new DBPoint(pivot.x - horizontalOffset, pivot.y - verticalOffset);
        updatePivot();
    }


    public DBPoint getScaledPivot() {
        return new DBPoint(scaledPivot.x + horizontalOffset, scaledPivot.y + verticalOffset);
    }


    private void updatePivot() {
        // The View pivot is in unscaled pixels, so the stored pivot is multiplied by the scale.
        setPivotX((float) (scaledPivot.x * scale));
        setPivotY((float) (scaledPivot.y * scale));
    }


    public void setSize(int baseWidth, int baseHeight) {
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        updateScaledWidth();
    }


    private void updateScaledWidth() {
        // Rounds up so partial pixels still fit: a width of 1001 at scale 0.5 gives 501.
        scaledWidth  = (int)Math.ceil(baseWidth * scale);
        scaledHeight = (int)Math.ceil(baseHeight * scale);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int visibleWidth = right - left;
        final int visibleHeight = bottom - top;

        for (int index=0; index<getChildCount(); index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                // Children that are not GONE fill the visible bounds.
                child.layout(0,0, visibleWidth, visibleHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured at exactly the scaled content size, while the layer takes its
        // own size from the parent's proposal.
        final int widthSpec = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY);
        final int heightSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY);

        for (int i=0; i<getChildCount(); i++) {
            final View child = getChildAt(i);
            child.measure(widthSpec, heightSpec);
        }

        final int widthProposal = MeasureSpec.getSize(widthMeasureSpec);
        final int heightProposal = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(
                resolveSize(widthProposal, widthMeasureSpec),
                resolveSize(heightProposal, heightMeasureSpec)
        );
    }

}
