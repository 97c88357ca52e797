/*
 * Binds the key text into row_key and sizes that column. keyWidth starts as wrap_content;
 * alignKeyRows measures all keys of a list with a TextPaint at the key text size, then gives every
 * key row one shared width and rebinds the rows already shown.
 */
package nl.teltevex.topogps.table;

import android.content.res.Resources;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;

/**
 * A row with a key (title) column on the left. alignKeyRows gives the key column of the key rows
 * in a list one width, so their values line up.
 */
public abstract class KeyRow extends TableRow {

    /**
     * Text size of the key column in scaled points; the key views (style TableKey) use it too.
     */
    static final float KEY_TEXT_SIZE_SP = 16;

    protected final DisplayProperties displayProperties;
    protected String key;
    private int keyWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public KeyRow(DisplayProperties displayProperties, String key, long id) {
        super(id);
        // Rows made without display properties, such as TitleLongEditRow, measure with the system
        // resources.
        this.displayProperties = displayProperties != null ? displayProperties : new DisplayProperties(Resources.getSystem());
        this.key = key;
    }

    /**
     * Sets the key width of every KeyRow in rows to the widest key plus spacing (pixels); other
     * rows are left as they are.
     */
    public static void alignKeyRows(List<? extends TableRow> rows, float spacing) {
        TextPaint paint = new TextPaint();
        // Stays 0 for a list without key rows, so the width is then just the spacing.
        float widest = 0;
        for (TableRow row : rows) {
            if (row instanceof KeyRow) {
                KeyRow keyRow = (KeyRow) row;
                paint.setTextSize(keyRow.displayProperties.scaledPointsToPixels(KEY_TEXT_SIZE_SP));
                // Each key is measured at its own row's scale; a null key counts as empty.
                widest = Math.max(widest, paint.measureText(keyRow.key == null ? "" : keyRow.key));
            }
        }
        // Rounded up: keys 80.0 and 120.4 pixels wide with spacing 16 give ceil(136.4) = 137.
        int width = (int) Math.ceil(widest + spacing);
        for (TableRow row : rows) {
            // Rows without a view take the new width when first shown; update rebinds the others.
            if (row instanceof KeyRow) {
                ((KeyRow) row).keyWidth = width;
                ((KeyRow) row).update();
            }
        }
    }

    @Override
    protected void bind() {
        TextView keyView = setText(R.id.row_key, key);
        ViewGroup.LayoutParams layoutParams = keyView.getLayoutParams();
        // Layout params are set only on a change, so rebinding doesn't request a new layout each
        // time.
        if (layoutParams.width != keyWidth) {
            layoutParams.width = keyWidth;
            keyView.setLayoutParams(layoutParams);
        }
    }
}
