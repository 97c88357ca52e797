/*
 * Shows details of one route from a list of route metadata, with a map row on top, the rows of a
 * TopoRouteDetailsHandler below it, and a bottom bar for stepping through the list. The pager
 * holds the list and the current index. It is rebuilt from saved state or else from the launching
 * intent, and each index change calls setup, which rebuilds all rows. A route already in the cache
 * is drawn and described in full. Otherwise the map zooms to the metadata, metadata-only rows are
 * shown, and a preview download runs on a single-thread executor. When the download finishes, the
 * route is cached and setup runs again.
 */
package nl.teltevex.topogps.route.routeimport.toporoutedetails;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import be.rdzl.topo.gps.R;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.dataimpexp.importing.TopoRoutePreviewImportListener;
import nl.teltevex.topogps.dataimpexp.importing.TopoRoutePreviewImportTask;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.profile.ProfileActivity;
import nl.teltevex.topogps.route.profile.ProfileType;
import nl.teltevex.topogps.route.routeimport.TopoRouteMetaData;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.table.TableRowActivity;
import nl.teltevex.topogps.tools.FilesTools;
import nl.teltevex.topogps.tools.MenuItemTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.waypoint.details.MapElementDetailsMapView;

public class TopoRouteDetailsActivity extends TableRowActivity {

    private TopoRouteDetailsPager pager = null;
    private MapElementDetailsMapView mapView = null;
    private TopoRouteDetailsHandler handler = null;
    private TopoRoutePreviewImportTask importTask = null;
    private File tempImagesDirectory = null;
    /**
     * One worker thread, so preview downloads run one at a time in the order submitted.
     */
    private ExecutorService excecutor = Executors.newSingleThreadExecutor();
    private final SystemOfMeasurementFormatter formatter = Formatter.createSystemOfMeasureFormatter(FormatSystemOfMeasurement.METRIC);
    /**
     * Routes are looked up here by uid, so paging back to a route already downloaded needs no new
     * download.
     */
    private final TopoRouteDetailsCache cache = new TopoRouteDetailsCache(10); // Cache last viewed routes

    @Override
    protected int getLayoutResourceID() {
        // A null pager, or a pager with exactly one route, gets the layout without a bottom bar. A
        // count of 0 or of 2 or more gets the bar, so 3 routes show next and previous buttons.
        if (pager == null) {
            return R.layout.map_element_details_activity_no_bottom_bar;
        }
        return (pager.getCount() != 1
                ? R.layout.map_element_details_activity
                : R.layout.map_element_details_activity_no_bottom_bar);
    }

    private BottomAppBar getBottomAppBar() {
        // findViewById gives null in the layout without a bottom bar, and every caller checks for
        // that.
        return findViewById(R.id.map_element_details_bottom_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so that getLayoutResourceID, which reads the pager,
        // already knows the page count.
        pager = getPager(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (pager == null) {
            finish();
            return;
        }

        final TopoRouteMetaData metaData = pager.getItem();
        if (metaData == null) {
            finish();  // close activity if no valid metaData to show
            return;
        }

        final MapID mapID = MapElementDetailsMapView.suggestedInitialMapID(this, metaData);
        mapView = new MapElementDetailsMapView(this, mapID);

        setupBottomBar();
        setup(metaData);
    }

    /**
     * Saved state is tried first so the current index survives recreation. If the bundle holds no
     * parameters, the launching intent is used instead.
     */
    private TopoRouteDetailsPager getPager(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final TopoRouteDetailsActivityParameters parameters = TopoRouteDetailsActivityParameters.createFromBundle(savedInstanceState);
            if (parameters != null) {
                return new TopoRouteDetailsPager(parameters.getInitialIndex(), parameters.getRoutes());
            }
        }
        final TopoRouteDetailsActivityParameters parameters = TopoRouteDetailsActivityParameters.createFromIntent(getIntent());
        if (parameters == null) {
            return null;
        }
        return new TopoRouteDetailsPager(parameters.getInitialIndex(), parameters.getRoutes());
    }

    /**
     * Re-reads the pager's current item after an index change or a finished download, then
     * rebuilds the screen for it.
     */
    private void setup() {
        if (pager == null) {
            return;
        }
        final TopoRouteMetaData metaData = pager.getItem();
        if (metaData == null) {
            return;
        }
        setup(metaData);
    }

    /**
     * setup activity with the given route
     */
    private void setup(TopoRouteMetaData metaData) {

        // The navigation buttons are updated before the mapView check, so they reflect the index
        // even when no map exists.
        if (pager != null) {
            setEnabledNextButton(pager.hasNext());
            setEnabledPreviousButton(pager.hasPrevious());
        }

        if (mapView == null) {
            return;
        }

        rows.clear();

        if (handler != null) {
            // The old handler is detached from this activity before a new one replaces it.
            handler.destroy();
        }

        handler = new TopoRouteDetailsHandler(metaData, getResources(), formatter);
        handler.setParentActivity(this);

        // Add MapRow
        rows.add(mapView.getTableRow());

        // Show route if cached, otherwise download a preview
        final Route route = cache.getRoute(metaData.uid);
        if (route != null) {
            mapView.setRoute(route);
        } else {
            mapView.clearAndZoomTo(metaData);
            importRoute(metaData.uid);
        }

        // With a null route, the handler gives metadata rows only. They are replaced by full rows
        // when setup runs again after the download.
        rows.addAll(handler.getRows(route));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            // The map's base layer manager hears network changes only between onStart and onStop,
            // which remove each other's registration.
            NetworkConnection.getInstance(this).addNetworkConnectionListener(mapView.getMapViewManager().getBaseLayerManager());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) {
            NetworkConnection.getInstance(this).removeNetworkConnectionListener(mapView.getMapViewManager().getBaseLayerManager());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.destroy();
        }
        if (mapView != null) {
            mapView.getMapViewManager().destroy();
        }
        // A download still running is cancelled, and the download thread ends.
        if (importTask != null) {
            importTask.cancel();
        }
        // Without shutting down, the executor's worker thread would outlive the activity.
        excecutor.shutdown();
        try {
            // Deletes the shared base temp directory, which holds the temp directory of every
            // task, including the files of cached routes. Failures are ignored so destruction
            // always completes.
            FilesTools.deleteRecursively(TopoRoutePreviewImportTask.getBaseTemporaryDirectory(this));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null) {
            // Stores the list and index for getPager to restore from the bundle on recreation.
            pager.saveState(outState);
        }
    }

    @Override
    protected int getListID() {
        return R.id.map_element_details_list;
    }

    private void setEnabledNextButton(boolean isEnabled) {
        final BottomAppBar bottomBar = getBottomAppBar();
        if (bottomBar == null) {
            return;
        }
        final MenuItem menuItem = bottomBar.getMenu().findItem(R.id.map_element_details_next);
        if (menuItem == null) {
            return;
        }
        // Sets the enabled state of the button by its menu id. The previous button below works the
        // same way.
        MenuItemTools.setEnabled(getResources(), menuItem, isEnabled);
    }

    private void setEnabledPreviousButton(boolean isEnabled) {
        final BottomAppBar bottomBar = getBottomAppBar();
        if (bottomBar == null) {
            return;
        }
        final MenuItem menuItem = bottomBar.getMenu().findItem(R.id.map_element_details_previous);
        if (menuItem == null) {
            return;
        }
        MenuItemTools.setEnabled(getResources(), menuItem, isEnabled);
    }

    private void setupBottomBar() {
        final BottomAppBar bottomBar = getBottomAppBar();
        if (bottomBar == null) {
            return;
        }
        bottomBar.replaceMenu(R.menu.map_element_details_bottom);
        // Returning true marks every bottom-bar click as handled, even for ids that
        // didPressBottomMenuItem ignores.
        bottomBar.setOnMenuItemClickListener(item -> {
            didPressBottomMenuItem(item);
            return true;
        });
    }

    private void didPressBottomMenuItem(MenuItem menuItem) {
        final int itemID = menuItem.getItemId();
        if (itemID == R.id.map_element_details_next) {
            setNextItem();
        } else if (itemID == R.id.map_element_details_previous) {
            setPreviousItem();
        }
    }

    /**
     * With 3 routes, maxIndex is 2. Index 1 moves to 2, and index 2 stays put, so the pager never
     * goes past the end.
     */
    private void setNextItem() {
        if (pager == null) {
            return;
        }
        final int count = pager.getCount();
        if (count == 0) {
            return;
        }
        final int maxIndex = count - 1;
        if (pager.getIndex() >= maxIndex) {
            return;
        }
        pager.setIndex(pager.getIndex() + 1);
        setup();
    }

    private void setPreviousItem() {
        if (pager == null) {
            return;
        }
        final int count = pager.getCount();
        if (count == 0) {
            return;
        }
        // Index 0 is the first route, so only an index of 1 or more can step back.
        if (pager.getIndex() < 1) {
            return;
        }
        pager.setIndex(pager.getIndex() - 1);
        setup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.route_details_import) {
            if (handler != null) {
                handler.importRoute();
            }
            return true;
        }
        // Ids that are not handled here are still reported as consumed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.topo_route_details, menu);
        return true;
    }

    private void importRoute(final int uid) {
        // Only the newest download is kept running, so quick paging does not pile up downloads of
        // pages no longer shown.
        if (importTask != null) {
            importTask.cancel();
        }

        // The local task is captured by the listener, so the callback uses this task's own temp
        // directory even if importTask has since moved on to a newer download.
        final TopoRoutePreviewImportTask task = new TopoRoutePreviewImportTask(this, uid);
        importTask = task;
        importTask.setListener(new TopoRoutePreviewImportListener() {
            @Override
            public void didUpdateProgress(double progress) {
                // Do nothing
            }

            @Override
            public void didReadRoutes(FList<Route> routes) {
                final Route route = routes.getFirst();
                if (route != null) {
                    // The downloaded route gets the metadata's uid as both UID and LID.
                    route.setUID(uid);
                    route.setLID(uid);
                    route.setMetadataTrackInfo();
                    // This task's temp directory is stored with the route, since the route's files
                    // live there until onDestroy deletes it.
                    cache.addRoute(route, uid, task.getTempDirectory());
                    // setup shows whatever page is current. If the user has paged away, this route
                    // only appears on returning to its page, when the cache supplies it.
                    setup();
                }
            }
        });

        excecutor.submit(importTask);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (pager == null) {
            return;
        }
        if (pager.getItem() == null) {
            return;
        }
        final int uid = pager.getItem().uid;

        // The profile rows are only built for a cached route, so clicks are ignored until the
        // download has finished.
        final Route route = cache.getRoute(uid);
        if (route == null) {
            return;
        }
        final RouteTracks tracks = route.getTracks();

        // The row id is matched to the plot ids 10, 11 and 12 that TopoRouteDetailsRows sets. Any
        // other row opens nothing.
        switch ((int) id) {
            case TopoRouteDetailsRows.ELEVATION_ROW_ID:
                ProfileActivity.startFromActivity(this, tracks, ProfileType.ELEVATION);
                break;
            case TopoRouteDetailsRows.ALTITUDE_ROW_ID:
                ProfileActivity.startFromActivity(this, tracks, ProfileType.ALTITUDE);
                break;
            case TopoRouteDetailsRows.SPEED_ROW_ID:
                ProfileActivity.startFromActivity(this, tracks, ProfileType.COMPUTED_SPEED);
                break;
        }
    }
}
