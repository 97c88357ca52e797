/*
 * Extends the title-and-subtitle row with a separate layout that holds an about button. The click
 * handler is set once, when the view is created, and reports the row's id, so one listener can
 * serve many rows.
 */
package nl.teltevex.topogps.table;

import android.view.View;

import be.rdzl.topo.gps.R;

/**
 * A title and subtitle with an about button that tells its listener the row's id.
 */
public class TitleSubTitleAboutRow extends TitleSubTitleRow {

    private final OnAboutClickListener aboutClickListener;

    public TitleSubTitleAboutRow(String title, String subtitle, OnAboutClickListener aboutClickListener, long id) {
        super(title, subtitle, id);
        this.aboutClickListener = aboutClickListener;
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_subtitle_about;
    }

    @Override
    protected void onCreateView(View view) {
        // The listener may be null, and then a click does nothing.
        view.findViewById(R.id.row_about).setOnClickListener(button -> {
            if (aboutClickListener != null) {
                aboutClickListener.didClickOnAboutButtonWithID(getID());
            }
        });
    }
}
