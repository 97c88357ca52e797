/*
 * Keeps the key-value binding and only swaps in the row_key_value_more layout; taps reach the
 * list's item click handler because the row stays enabled.
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;

/**
 * A key-value row with a disclosure mark: tapping it opens more.
 */
public class KeyValueMoreRow extends KeyValueRow {

    public KeyValueMoreRow(DisplayProperties displayProperties, String key, String value, long id) {
        super(displayProperties, key, value, id);
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_key_value_more;
    }
}
