/*
 * Shows a screen with one editable URL row and, when the current base-layer map supplies route
 * sites, a section of clickable links to those sites. The action bar's import button and the
 * keyboard's next button both call importURL. importURL parses the text into a URL, hands it to
 * the DataImportManager singleton, returns to the main activity and closes this screen. If parsing
 * or the import call throws, the screen stays open and a toast appears near the top.
 */
package nl.teltevex.topogps.route.routeimport;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import be.rdzl.topo.gps.R;

import java.net.URL;
import java.util.ArrayList;

import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.dataimpexp.importing.DataImportManager;
import nl.teltevex.topogps.misc.CancelOkActionBar;
import nl.teltevex.topogps.misc.CancelOkActionBarListener;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.LinkMaker;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.table.NextButtonListener;
import nl.teltevex.topogps.table.SectionHeaderRow;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.table.TitleLongEditRow;
import nl.teltevex.topogps.table.TitleRow;

/**
 * Activity for inputting or pasting in an URL that contains route or waypoint data to import.
 */
public class URLImportActivity extends TableRowActivity implements
        CancelOkActionBarListener, NextButtonListener {

    private TitleLongEditRow urlRow;
    private CancelOkActionBar cancelOkActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        cancelOkActionBar = new CancelOkActionBar(this);
        cancelOkActionBar.setup(getDelegate().getSupportActionBar(), this,
                getResources().getString(R.string.general_Cancel), getResources().getString(R.string.general_Import));

        urlRow = new TitleLongEditRow(r.getString(R.string.addMarkedRoute_link_header), "", true, 0);
        // Text input with the URI variation, so the keyboard offers URL-friendly keys.
        urlRow.setEditInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_URI);
        rows.add(urlRow);

        // Add routesites rows
        final ArrayList<Bundle> routesites = app.getMapViewManager().getBaseLayerManager().getMap().getRouteSitesBundle();
        if (routesites != null && routesites.size() > 0) {
            rows.add(new SectionHeaderRow(r.getString(R.string.addRoute_websites)));
            for (Bundle bundle : routesites) {
                // Each site bundle is read through the keys "rstitle" and "rsurl", and a missing
                // key gives null.
                String title = bundle.getString("rstitle");
                String url = bundle.getString("rsurl");
                TitleRow titleRow = new TitleRow(LinkMaker.makeLink(url, title), 0);
                titleRow.makeLinksClickable(true);
                rows.add(titleRow);
                TL.v(this, "TITLE" + title + "URL" + url);
            }
        }
        // The rows were added after the list was set up, so the adapter must be told before they
        // appear.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void didPressCancel() {
        finish();
    }

    @Override
    public void didPressOk() {
        importURL();
    }

    @Override
    public void didPressNextButton(TableRow tableRow) {
        importURL();
    }

    /**
     * Both the action bar and the keyboard route end up here, so they behave the same.
     */
    public void importURL() {
        try {
            URL url = new URL(urlRow.getInput());
            DataImportManager.getInstance().importURL(url);
            MainActivity.startFromSourceActivity(this);
            finish();
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.general_InvalidURL), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (new DisplayProperties(this)).pointsToPixels(85));
            toast.show();
        }
    }

}
