/*
 * Draws a section title in row_section_header with id 0; because isEnabled is false, TableAdapter
 * reports the row as disabled, so the list ignores taps on it.
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

/**
 * The header of a section of rows; it takes no taps.
 */
public class SectionHeaderRow extends TitleRow {

    public SectionHeaderRow(String title) {
        super(title, 0);
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_section_header;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
