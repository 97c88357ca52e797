/*
 * Binds a title into row_title, and setTitle and makeLinksClickable rebind a shown row.
 */
package nl.teltevex.topogps.table;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import be.rdzl.topo.gps.R;

/**
 * A title. With makeLinksClickable(true) the title is read as HTML and its links open on a tap.
 */
public class TitleRow extends TableRow {

    protected String title;
    private boolean linksClickable = false;

    public TitleRow(String title, long id) {
        super(id);
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
        update();
    }

    public void makeLinksClickable(boolean linksClickable) {
        this.linksClickable = linksClickable;
        update();
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_title;
    }

    @Override
    protected void bind() {
        // The title is parsed as HTML only when links are on; a null title is passed as it is.
        TextView titleView = setText(R.id.row_title, linksClickable && title != null ? Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY) : title);
        if (linksClickable) {
            // LinkMovementMethod lets taps on the parsed links open them.
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
