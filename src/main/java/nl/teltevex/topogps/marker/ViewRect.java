/*
 * A mutable holder for a view's layout bounds and pivot, read and written directly through its
 * public fields.
 */
package nl.teltevex.topogps.marker;

/** A view's frame in its parent's pixels, with the pivot in the view's own pixels. */
public class ViewRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public float pivotX;
    public float pivotY;
}
