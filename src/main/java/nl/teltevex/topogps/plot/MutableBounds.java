/*
 * Holds a mutable one-dimensional range from min to max that converts to and from Bounds; getWidth
 * is max minus min and is negative when max is below min.
 */
package nl.teltevex.topogps.plot;

public final class MutableBounds
{
    public double min;
    public double max;

    public MutableBounds (double min, double max)
    {
        this.min = min;
        this.max = max;
    }

    public double getWidth()
    {
        return max - min;
    }

    public Bounds getBounds()
    {
        return new Bounds(min,max);
    }

    public MutableBounds (MutableBounds bounds)
    {
        this.min = bounds.min;
        this.max = bounds.max;
    }

    public MutableBounds (Bounds bounds)
    {
        this.min = bounds.min;
        this.max = bounds.max;
    }

}
