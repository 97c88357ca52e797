/*
 * Shows a title with a description below it in row_title_description, and setDescription rebinds a
 * shown row.
 */
package nl.teltevex.topogps.table;

import android.text.util.Linkify;
import android.widget.TextView;

import be.rdzl.topo.gps.R;

/**
 * A title above a description of any length. A linkify mask (Linkify.ALL ...) makes the web
 * addresses, e-mail addresses ... in the description clickable.
 */
public class TitleDescriptionRow extends TitleRow {

    private String description;
    private final int linkifyMask;

    public TitleDescriptionRow(String title, String description, long id) {
        // A mask of 0 turns link detection off.
        this(title, description, 0, id);
    }

    public TitleDescriptionRow(String title, String description, int linkifyMask, long id) {
        super(title, id);
        this.description = description;
        this.linkifyMask = linkifyMask;
    }

    public void setDescription(String description) {
        this.description = description;
        update();
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title_description;
    }

    @Override
    protected void bind() {
        super.bind();
        TextView descriptionView = setText(R.id.row_description, description);
        if (linkifyMask != 0) {
            // Runs on each bind after setText, so a text from setDescription gets its links too.
            Linkify.addLinks(descriptionView, linkifyMask);
        }
    }
}
