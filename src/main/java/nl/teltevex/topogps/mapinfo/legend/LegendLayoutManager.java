/*
 * Sets the column count once, at construction, and makes every item that is not NORMAL span a full
 * row.
 */
package nl.teltevex.topogps.mapinfo.legend;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid of as many columns as the widest item fits into the display width (at least one);
 * headers and footers take a whole row.
 */
public class LegendLayoutManager extends GridLayoutManager {

    public LegendLayoutManager(Context context, int displayWidthInPoints, Legend legend) {
        // Both max calls guard the division: a zero widest item counts as 1, and an item wider
        // than the display still gives one column; 400 / 160 gives 2.
        super(context, Math.max(1, displayWidthInPoints / Math.max(1, legend.getMaxItemWidth())));
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                LegendItem item = legend.getItem(position);
                return item == null || item.getType() == LegendItemType.NORMAL ? 1 : getSpanCount();
            }
        });
    }
}
