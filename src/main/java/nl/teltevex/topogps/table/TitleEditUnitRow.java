/*
 * Puts a unit text after a field that starts empty, in row_title_edit_unit. bind sets the field
 * through TitleEditRow first, then writes unit into row_unit, and setUnit rebinds a shown row.
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;

/**
 * A title, a text field and the unit of the value after it.
 */
public class TitleEditUnitRow extends TitleEditRow {

    private String unit;

    public TitleEditUnitRow(DisplayProperties displayProperties, String title, String unit, boolean focusOnStart, long id) {
        super(displayProperties, title, "", focusOnStart, id);
        this.unit = unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        update();
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_edit_unit;
    }

    @Override
    protected void bind() {
        super.bind();
        setText(R.id.row_unit, unit);
    }
}
