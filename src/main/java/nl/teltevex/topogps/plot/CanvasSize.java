/*
 * Holds a mutable drawing area width and height; the copy constructor takes both values from
 * another size.
 */
package nl.teltevex.topogps.plot;

public class CanvasSize
{
    public float width = 0;
    public float height = 0;

    public CanvasSize (float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public CanvasSize(CanvasSize size)
    {
        this.height = size.height;
        this.width = size.width;
    }
}
