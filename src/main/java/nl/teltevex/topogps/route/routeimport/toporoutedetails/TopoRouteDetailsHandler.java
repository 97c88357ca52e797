/*
 * Holds one route's metadata and builds its table rows through TopoRouteDetailsRows: full rows
 * when a downloaded Route is given, metadata rows when it is null. The parent activity given to
 * setParentActivity is passed on to the rows. destroy clears it, after which importRoute does
 * nothing. importRoute builds an import URL from the metadata's uid, hands it to DataImportManager
 * and opens the main activity.
 */
package nl.teltevex.topogps.route.routeimport.toporoutedetails;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URL;

import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.dataimpexp.importing.DataImportManager;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.routeimport.ImportURLBuilder;
import nl.teltevex.topogps.route.routeimport.TopoRouteMetaData;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.tools.functional.FList;

public class TopoRouteDetailsHandler {

    private final TopoRouteMetaData metaData;
    private final TopoRouteDetailsRows rows;
    private AppCompatActivity parentActivity = null;

    public TopoRouteDetailsHandler(TopoRouteMetaData metaData, Resources r, SystemOfMeasurementFormatter systemOfMeasurementFormatter) {
        this.metaData = metaData;

        rows = new TopoRouteDetailsRows(r, systemOfMeasurementFormatter);
    }

    public FList<TableRow> getRows(final Route route) {
        if (route != null) {
            return rows.createRows(route);
        }
        return rows.createRows(metaData);
    }

    public TopoRouteMetaData getMetaData() {
        return metaData;
    }

    public void setParentActivity(AppCompatActivity parentActivity) {
        this.parentActivity = parentActivity;
        rows.setParentActivity(parentActivity);
    }

    public void destroy() {
        // Clearing the parent also detaches the images row, which is reached through
        // rows.setParentActivity.
        setParentActivity(null);
    }

    public void importRoute() {
        // Without a parent activity there is nothing to start the main activity from, so the
        // import is skipped as well.
        if (parentActivity == null) {
            return;
        }
        final URL url = ImportURLBuilder.makeRouteURLWithUID(metaData.uid);
        DataImportManager.getInstance().importURL(url);
        MainActivity.startFromSourceActivity(parentActivity);

    }
}
