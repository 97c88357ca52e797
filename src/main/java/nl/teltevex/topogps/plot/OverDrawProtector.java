/*
 * Tracks rectangles already drawn so later drawing can skip spots that would overlap them. Each
 * added rectangle is grown by the margin on every side, and reset empties the list.
 */
package nl.teltevex.topogps.plot;

import android.graphics.RectF;

import nl.teltevex.topogps.tools.functional.FList;

public class OverDrawProtector
{
    private final FList<RectF> rects = new FList<>();
    private float margin = 0;

    public float getMargin()
    {
        return margin;
    }

    public void setMargin(float margin)
    {
        this.margin = margin;
    }

    public void reset()
    {
        rects.clear();
    }

    public boolean canDrawInRect (RectF rect)
    {
        for (RectF r : rects)
        {
            if (RectF.intersects(rect,r))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The margin is read when adding, so a later change leaves stored rectangles as they were.
     */
    public void addRect(RectF rect)
    {
        RectF r = new RectF(rect);
        r.inset(margin*-1,margin*-1);
        rects.add(r);
    }

}
