/*
 * Holds a fixed range; getWidth is max minus min, which is negative if min exceeds max.
 */
package nl.teltevex.topogps.plot;

/**
 * Immutable min/max pair, the fixed counterpart of MutableBounds.
 */
public final class Bounds
{
    public final double min;
    public final double max;

    public Bounds(double min, double max)
    {
        this.min = min;
        this.max = max;
    }

    public double getWidth()
    {
        return max - min;
    }
}
