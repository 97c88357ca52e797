/*
 * Like FolderAboutRow without the folder icon: the row_title_about layout and a null subtitle
 * passed up.
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

/**
 * A title with an about button.
 */
public class TitleAboutRow extends TitleSubTitleAboutRow {

    public TitleAboutRow(String title, OnAboutClickListener aboutClickListener, long id) {
        super(title, null, aboutClickListener, id);
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_about;
    }
}
