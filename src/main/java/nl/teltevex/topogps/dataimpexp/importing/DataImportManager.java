/*
 * Coordinates data imports as a process-wide singleton. Each import entry point (a Uri from an
 * incoming intent, a URL, or a local file) hands its source and the current folder to
 * DataImportServiceStarter. The results come back as local broadcasts. Three receivers, registered
 * once a context is set, pass progress tasks to the ProgressBarManager, load imported routes and
 * waypoints onto the map, and show import errors in a dialog. The setters must be called before
 * importing: without a context no import starts, and without a map view, progress bar or fragment
 * manager the matching results are not shown.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import be.rdzl.topo.gps.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import nl.teltevex.topogps.database.CurrentFolder;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportServiceStarter;
import nl.teltevex.topogps.dialog.OkDialog;
import nl.teltevex.topogps.mapviewmanager.BestMapResult;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.purchase.store.MapBuyActivityParameters;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/*
    This manager manages imports from intents as well.
 */

public class DataImportManager {

    /**
     * Created eagerly when the class loads, so every caller shares this one instance and therefore
     * the same collaborators and registered receivers.
     */
    private static final DataImportManager mInstance = new DataImportManager();

    public static DataImportManager getInstance() {
                                                return mInstance;
    }

    /**
     * These collaborators are injected through the setters below and may stay null. The progress
     * bar, map view and fragment managers are null-checked at each use, so a missing one disables
     * only that part of the handling. currentFolder is passed on to the service as it is, possibly
     * null.
     */
    private ProgressBarManager progressBarManager = null;
    private MapViewManager mapViewManager;
    private CurrentFolder currentFolder;
    private FragmentManager fragmentManager;
    /**
     * Holds the application context rather than the caller's, so this long-lived singleton does
     * not keep an activity reachable. While it is null, no import can start.
     */
    private Context context = null;

    /**
     * The receiver objects are created once with the instance. didRegisterBroadCastReceivers makes
     * sure each one is registered at most once.
     */
    private ProgressReceiver progressReceiver    = new ProgressReceiver();
    private MapItemReceiver  mapItemReceiver     = new MapItemReceiver();
    private FileImportErrorReceiver importErrorReceiver = new FileImportErrorReceiver();
    private boolean          didRegisterBroadCastReceivers = false;

    public void setProgressBarManager(ProgressBarManager progressBarManager){
        this.progressBarManager = progressBarManager;
    }

    public void setMapViewManager(MapViewManager mapViewManager) {
                                                                this.mapViewManager = mapViewManager;
    }

    public void setCurrentFolder(CurrentFolder currentFolder) {
                                                                this.currentFolder = currentFolder;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
                                                                this.fragmentManager = fragmentManager;
    }

    public void setContext(Context context) {
                                                                // getApplicationContext is called on the argument,
                                                                // so passing null here throws rather than clearing
                                                                // the context.
                                                                this.context = context.getApplicationContext();
                                                                // Registration happens on the first non-null
                                                                // context. Later calls only replace the stored
                                                                // context, because registerBroadcastReceivers
                                                                // returns early once the flag is set.
                                                                if (this.context != null) {
                                                                    registerBroadcastReceivers();
                                                                }
    }

    /**
     * Returns true when the action is one of the handled ones and a Uri (or Uri list) is present,
     * and false otherwise so the caller can fall back. True does not prove an import started,
     * since importUri returns quietly without a context. An empty list for SEND_MULTIPLE still
     * yields true.
     */
    public boolean procesIntent(Intent intent) {
                                                                String action = intent.getAction();
                                                                if (action == null) {
                                                                    return false;
                                                                }
                                                                TL.v(this, "PROCESS INTENT: "+intent);
                                                                switch (action) {
                                                                    case Intent.ACTION_VIEW:
                                                                    case Intent.ACTION_QUICK_VIEW:
                                                                        // View and quick-view intents carry the file in the
                                                                        // intent's data Uri.
                                                                        Uri uri = intent.getData();
                                                                        if (uri == null) {
                                                                            return false;
                                                                        }
                                                                        importUri(uri);
                                                                        return true;
                                                                    case Intent.ACTION_SEND:
                                                                        // A single share carries its file in EXTRA_STREAM,
                                                                        // not in the data Uri.
                                                                        Uri shareUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                                                        if (shareUri == null) {
                                                                            return false;
                                                                        }
                                                                        importUri(shareUri);
                                                                        return true;
                                                                    case Intent.ACTION_SEND_MULTIPLE:
                                                                        ArrayList<Uri> shareUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                                                                        if (shareUris == null) {
                                                                            return false;
                                                                        }
                                                                        // Each shared Uri starts its own import service
                                                                        // request, in list order.
                                                                        for (Uri shareUri2 : shareUris) {
                                                                            importUri(shareUri2);
                                                                        }
                                                                        return true;
                                                                    default:
                                                                        return false;
                                                                }
    }

    /**
     * Returns early when already registered or when no context is set. In the second case the flag
     * stays false, so a later setContext can still register.
     */
    private void registerBroadcastReceivers() {
                                                                if (didRegisterBroadCastReceivers) {
                                                                    return;
                                                                }
                                                                if (this.context == null) {
                                                                    return;
                                                                }
                                                                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
                                                                // Each action string must match the sender's action
                                                                // exactly, because the IntentFilter matches on the
                                                                // full action. Any mismatch means that receiver
                                                                // never fires.
                                                                final String PROGRESS_ACTION                = "dataImportService.broadcast.progressUpdate";
                                                                lbm.registerReceiver(progressReceiver, new IntentFilter(PROGRESS_ACTION));
                                                                final String IMPORT_ACTION                  = "dataImportService.broadcast.didImportMapItems";
                                                                lbm.registerReceiver(mapItemReceiver,    new IntentFilter(IMPORT_ACTION));
                                                                final String IMPORT_ERROR_ACTION            = "dataImportService.broadcast.importErrors";
                                                                lbm.registerReceiver(importErrorReceiver,new IntentFilter(IMPORT_ERROR_ACTION));
                                                                // Set only after all three receivers are registered.
                                                                didRegisterBroadCastReceivers = true;
    }

    /**
     * Only hands off to the service. The URL is not checked here, and currentFolder is passed
     * along with it.
     */
    public void importURL(URL url) {
                                                            if (this.context == null) {
                                                                return;
                                                            }
                                                            DataImportServiceStarter.startService(context, url, currentFolder);
    }

    /**
     * Used by procesIntent for every incoming Uri. Returns before doing anything when no context
     * is set.
     */
    public void importUri(Uri uri) {
                                                            if (context == null) {
                                                                return;
                                                            }
                                                            TL.v(this, "IMPORT URI: " + uri);
                                                            DataImportServiceStarter.startService(context, uri, currentFolder);
    }

    /**
     * Unlike the other entry points, this one reports back. It returns false when the file does
     * not exist or no context is set, and true once the service start has been requested.
     * Existence is checked first, so a missing file returns false even on an unconfigured manager.
     */
    public boolean importFile(File file) {
                                                            if (!file.exists()) {
                                                                return false;
                                                            }
                                                            if (this.context == null) {
                                                                return false;
                                                            }
                                                            DataImportServiceStarter.startService(context, file, currentFolder);
                                                            return true;
    }

    /**
     * Shows freshly imported routes. It loads each LID through a RouteCache, switches the base
     * layer to the map judged best for them, and adds each route to the route manager. Then it
     * either zooms to the routes or, when that best map could not be opened, starts the map buy
     * screen for the suggested map. It does nothing without a context, a map view manager or any
     * LIDs.
     */
    private void loadRoutesWithLIDs(FList<Integer> routeLIDs) {
                                                            if (this.context == null) { return; }
                                                            if (this.mapViewManager == null) { return; }
                                                            if (routeLIDs.size() == 0) { return; }
                                                            RouteCache routeCache = new RouteCache(this.context);
                                                            FList<Route> routes = routeLIDs.compactMap(routeCache::loadItemWithLID);
                                                            // The cache is closed right after loading, before
                                                            // any map work, so it is not held open during the UI
                                                            // updates.
                                                            routeCache.close();
                                                            // If none of the LIDs produced a route, the map
                                                            // stays unchanged and no buy screen opens.
                                                            if (routes.size() == 0) { return; }
                                                            // The base layer is chosen from the loaded routes
                                                            // before they are added. The returned result type
                                                            // then decides below between zooming and offering a
                                                            // purchase.
                                                            BestMapResult result = mapViewManager.getBaseLayerManager().changeToBestMapForRoutes(routes);
                                                            for (Route r : routes) {
                                                                mapViewManager.getRouteManager().addRoute(r, false);
                                                            }
                                                            mapViewManager.getWaypointManager().updateMarkerManagerMinimumScales();
                                                            // Any other result type leaves the routes on the map
                                                            // without zooming and without a buy screen.
                                                            switch (result.getType()) {
                                                                case COULD_NOT_OPEN_BEST_MAP:
                                                                    // The buy parameters carry the suggested map ID and
                                                                    // the route LIDs that were passed in.
                                                                    MapBuyActivityParameters mapBuyActivityParameters = new MapBuyActivityParameters(result.getSuggestedMapID(), new FList<>());
                                                                    mapBuyActivityParameters.addRoutesWithLIDs(routeLIDs);
                                                                    Intent intent = mapBuyActivityParameters.createIntentFromContext(context);
                                                                    // Started from the application context held by this
                                                                    // manager.
                                                                    context.startActivity(intent);
                                                                    break;
                                                                case COULD_OPEN_BEST_MAP:
                                                                    mapViewManager.getRouteManager().zoomToRoutesWithLIDs(routeLIDs);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
    }

    /**
     * Waypoint counterpart of loadRoutesWithLIDs, with four differences. The cache is read before
     * the map view manager is checked. The buy screen receives the Waypoint objects rather than
     * LIDs, and is started only when at least one waypoint was loaded. Any failure to build or
     * start that screen is swallowed. Zooming goes through the map view itself.
     */
    private void loadWaypointsWithLIDs(FList<Integer> waypointLIDs) {
                                                            if (this.context == null) { return; }
                                                            if (waypointLIDs.size() == 0) {return; }
                                                            WaypointCache waypointCache = new WaypointCache(this.context);
                                                            FList<Waypoint> waypoints = waypointLIDs.compactMap(waypointCache::loadItemWithLID);
                                                            waypointCache.close();
                                                            // Checked only after loading, so without an attached
                                                            // map the waypoints are still read from the database
                                                            // and then discarded.
                                                            if (mapViewManager == null) { return; }
                                                            BestMapResult result = mapViewManager.getBaseLayerManager().changeToBestMapForWaypoints(waypoints);
                                                            // Added regardless of the result type, before the
                                                            // switch below decides between buying and zooming.
                                                            mapViewManager.getWaypointManager().addWaypoints(waypoints, true);
                                                            switch (result.getType()) {
                                                                case COULD_NOT_OPEN_BEST_MAP:
                                                                    MapBuyActivityParameters mapBuyActivityParameters = new MapBuyActivityParameters(result.getSuggestedMapID(), new FList<>());
                                                                    mapBuyActivityParameters.addWaypoints(waypoints);
                                                                    // An empty waypoint list never opens the buy screen.
                                                                    if (waypoints.size() > 0) {
                                                                        // Any exception from building or starting the intent
                                                                        // is ignored. The waypoints stay on the map and the
                                                                        // user sees no error.
                                                                        try {
                                                                            Intent intent = mapBuyActivityParameters.createIntentFromContext(context);
                                                                            context.startActivity(intent);
                                                                        } catch (Exception e) {
                                                                            // nothing
                                                                        }
                                                                    }
                                                                    break;
                                                                case COULD_OPEN_BEST_MAP:
                                                                    mapViewManager.getBaseLayerManager().getMapView().zoomToWaypoints(waypoints);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
    }

    /**
     * Receives the service's error broadcast, whose extra holds the messages as a string list. A
     * missing or empty list shows nothing.
     */
    private class FileImportErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
                                                            final String ERRORS_FIELD = "dataImportService.importErrors";
                                                            ArrayList<String> importErrorsString = intent.getStringArrayListExtra(ERRORS_FIELD);
                                                            if (importErrorsString != null) {
                                                                if (importErrorsString.size() > 0) {
                                                                    showImportErrorPopup(new FList<>(importErrorsString));
                                                                }
                                                            }
        }
    }

    /**
     * Receives the saved map items and splits them by element type. ROUTE items go to
     * loadRoutesWithLIDs and NORMAL_WAYPOINT items to loadWaypointsWithLIDs, routes first. Items
     * of any other type are ignored.
     */
    private class MapItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

                                                            // Get LIDs of imported routes and waypoints from intent
                                                            final String MAPITEMS_FIELD = "dataImportService.importedMapItems";

                                                            ArrayList<MapItem> savedMapItems = intent.getParcelableArrayListExtra(MAPITEMS_FIELD);

                                                            FList<MapItem> savedMapItemsF       = new FList<>(savedMapItems);
                                                            // Example: items [route 3, waypoint 7, route 5] give
                                                            // route LIDs [3, 5] and waypoint LIDs [7].
                                                            FList<Integer> savedRouteLIDs       = savedMapItemsF.filter(item -> item.getMapElementType() == MapElementType.ROUTE).compactMap(MapItem::getLID);
                                                            FList<Integer> savedWaypointLIDs    = savedMapItemsF.filter(item -> item.getMapElementType() == MapElementType.NORMAL_WAYPOINT).compactMap(MapItem::getLID);

                                                            // Load saved routes and waypoints
                                                            TL.v(this, "Did import routes: " + savedRouteLIDs);
                                                            // A group with no LIDs skips its load call, so an
                                                            // import of only waypoints never touches the route
                                                            // path.
                                                            if (savedRouteLIDs.size() > 0) {
                                                                loadRoutesWithLIDs(savedRouteLIDs);
                                                            }
                                                            TL.v(this, "Did import waypoints: " + savedWaypointLIDs);
                                                            if (savedWaypointLIDs.size() > 0) {
                                                                loadWaypointsWithLIDs(savedWaypointLIDs);
                                                            }
        }
    }

    /**
     * Builds one OK dialog for all messages, titled with the import-error string, with the
     * messages collapsed into one text separated by a blank line. Nothing is shown for an empty
     * list, without a context, or without a fragment manager.
     */
    private void showImportErrorPopup(FList<String> errorMessages) {
                                                            if (errorMessages.size() == 0) {
                                                                return;
                                                            }
                                                            if (this.context == null) {
                                                                return;
                                                            }
                                                            Resources res = context.getResources();
                                                            final String OK_BUTTON = res.getString(R.string.general_Ok);

                                                            String message = errorMessages.collapse("\n\n");

                                                            String alertTitle = res.getString(R.string.importError_title);

                                                            OkDialog okDialog = OkDialog.newInstance(alertTitle, message, OK_BUTTON, -1);

                                                            // Every error dialog uses this same fixed fragment
                                                            // tag.
                                                            final String fragmentTag = "importErrorMessage";
                                                            if (fragmentManager != null) {
                                                                 okDialog.showIfPossible(fragmentManager, fragmentTag);
                                                            }
    }

    /**
     * Receives progress tasks from the service and hands each one to the ProgressBarManager. That
     * manager keys tasks by ID, so repeated broadcasts for one ID replace a single entry instead
     * of adding new ones.
     */
    private class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
                                                            final String PROGRESS_TASK_FIELD = "dataImportService.progressTask";
                                                            // Broadcasts without a task, or arriving before a
                                                            // progress bar manager is set, are dropped.
                                                            ProgressBarTask progressTask = intent.getParcelableExtra(PROGRESS_TASK_FIELD);
                                                            if (progressTask == null) {
                                                                return;
                                                            }
                                                            if (progressBarManager == null) {
                                                                return;
                                                            }
                                                            progressBarManager.submitOrUpdateTask(progressTask); // will add the task if needed
        }
    }
}
