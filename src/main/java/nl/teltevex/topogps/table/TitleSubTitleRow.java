/*
 * Adds a subtitle to the title row: bind() fills the title through the superclass first and then
 * the row_subtitle view, and setSubtitle stores the text before calling update().
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

public class TitleSubTitleRow extends TitleRow {

    protected String subtitle;

    public TitleSubTitleRow(String title, String subtitle, long id) {
        super(title, id);
        this.subtitle = subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        update();
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_subtitle;
    }

    @Override
    protected void bind() {
        super.bind();
        setText(R.id.row_subtitle, subtitle);
    }
}
