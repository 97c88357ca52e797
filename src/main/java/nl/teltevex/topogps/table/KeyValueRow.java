/*
 * Shows a key beside a value: bind lets KeyRow set the key and its width first, then writes value
 * into row_value, and setValue rebinds a shown row.
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;

public class KeyValueRow extends KeyRow {

    private String value;

    public KeyValueRow(DisplayProperties displayProperties, String key, String value, long id) {
        super(displayProperties, key, id);
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
        update();
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_key_value;
    }

    @Override
    protected void bind() {
        super.bind();
        setText(R.id.row_value, value);
    }
}
