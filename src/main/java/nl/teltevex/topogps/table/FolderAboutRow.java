/*
 * Shows a folder row in the row_folder_about layout, passing no subtitle to TitleSubTitleAboutRow.
 */
package nl.teltevex.topogps.table;

import be.rdzl.topo.gps.R;

/**
 * A folder: folder icon, title and an about button.
 */
public class FolderAboutRow extends TitleSubTitleAboutRow {

    public FolderAboutRow(String title, OnAboutClickListener aboutClickListener, long id) {
        super(title, null, aboutClickListener, id);
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_folder_about;
    }
}
