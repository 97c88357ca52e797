/*
 * Builds the planner panel and keeps it in step with the shared `RoutePlanner` from
 * `MapViewManager`. The view registers as a planner listener on construction and must be
 * `destroy()`ed to unregister. Every planner change runs `routePlannerDidChange`, which updates
 * visibility, the length text, the enabled buttons and the attached node list. Buttons call
 * straight into the planner. A searched point comes back through the host activity, which must
 * pass its `onActivityResult` calls here. `savePlan` writes a copy of the plan to the route
 * database and then clears the planner.
 */
package nl.teltevex.topogps.routeplanner.routeplanview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.rdzl.topo.gps.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.main.screen.addons.dashboard.NetworkNodeListView;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.positionsearch.RoutePointPositionSearchActivity;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.routeplanner.RoutePlanner;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The route planner's panel at the top of the main screen, shown while the planner is active: the
 * plan's length and buttons to add the map centre, add a searched point, undo the last point, save
 * the plan as a route in the current route folder, and close. The junction numbers of a plan along
 * a node network go to the dashboard's node list; a tap on one centres the map on it.
 */
@SuppressLint("ViewConstructor")
public class RoutePlanView extends LinearLayout implements RoutePlanner.Listener, NetworkNodeListView.NetworkNodeListViewListener {
    /**
     * Derived from the enum's ordinal; `onActivityResult` uses it to recognise its own search
     * result.
     */
    static final int SEARCH_REQUEST_CODE = RequestID.ROUTE_POINT_POSITION_SEARCH.ordinal();

    private final MapViewManager mapViewManager;
    private final RoutePlanner planner;
    private final TextView lengthView;
    private NetworkNodeListView networkNodeListView;
    /**
     * Recomputed from `planner.isActive()` on every planner change.
     */
    private RoutePlanViewState state = RoutePlanViewState.CLOSED;

    public RoutePlanView(Context context, MapViewManager mapViewManager, float pixelDensity) {
        super(context);
        this.mapViewManager = mapViewManager;
        this.planner = mapViewManager.getRoutePlanner();
        setOrientation(VERTICAL);
        // ARGB white with alpha 0xe6 (230 of 255), so the map shows faintly through.
        setBackgroundColor(0xe6ffffff);
        // Four points scaled by density, for example 8 px at density 2, with no top padding.
        int padding = Math.round(4 * pixelDensity);
        setPadding(padding, 0, padding, padding);
        inflate(context, R.layout.route_plan_view, this);
        lengthView = findViewById(R.id.routePlan_length);
        // The map view is fetched at click time, so a swapped map still supplies the right centre.
        findViewById(R.id.routePlan_addCenter).setOnClickListener(v -> planner.addPoint(mapViewManager.getBaseLayerManager().getMapView().getWGSCenter()));
        findViewById(R.id.routePlan_search).setOnClickListener(v -> startPositionSearch());
        findViewById(R.id.routePlan_undo).setOnClickListener(v -> planner.undo());
        findViewById(R.id.routePlan_save).setOnClickListener(v -> savePlan());
        // Closing only deactivates the planner; the plan stays, and the change callback hides the
        // panel.
        findViewById(R.id.routePlan_close).setOnClickListener(v -> planner.setActive(false));
        planner.addListener(this);
        // An initial refresh makes the panel match the planner before any change arrives.
        routePlannerDidChange(planner);
    }

    public void destroy() {
        // Without this, the planner would keep the view as a listener and keep updating it.
        planner.removeListener(this);
    }

    public RoutePlanViewState getState() {
        return state;
    }

    /** Shows the panel when the planner is active, else hides it. */
    public void setInitialState() {
        state = planner.isActive() ? RoutePlanViewState.OPEN : RoutePlanViewState.CLOSED;
        // `GONE` also frees the panel's layout space.
        setVisibility(state == RoutePlanViewState.OPEN ? VISIBLE : GONE);
    }

    public void setNetworkNodeListView(NetworkNodeListView networkNodeListView) {
        this.networkNodeListView = networkNodeListView;
        networkNodeListView.setListener(this);
        // Fills the newly attached list with the current junction numbers right away.
        routePlannerDidChange(planner);
    }

    @Override
    public void routePlannerDidChange(RoutePlanner planner) {
        setInitialState();
        // The unit preference is read on each change, so a new setting shows at the next planner
        // change.
        SystemOfMeasurementFormatter formatter = Formatter.createSystemOfMeasureFormatter(TopoGPSApp.getInstance(getContext()).getPreferences().getSystemOfMeasurement());
        String length = DoubleTools.roundToString(formatter.lengthInMainUnit(planner.getRoute().getLength()), 2, Locale.getDefault()) + " " + formatter.getMainLengthUnit();
        lengthView.setText(getResources().getString(R.string.planner_length, length));
        // Undo needs at least one point; save needs positive length, so a plan of a single point
        // cannot be saved.
        setButtonEnabled(R.id.routePlan_undo, planner.getNumberOfPoints() > 0);
        setButtonEnabled(R.id.routePlan_save, planner.getRoute().getLength() > 0);
        if (networkNodeListView != null) {
            NodeNetworkTrack track = planner.getNodeNetworkTrack();
            // Without a junction track, an empty list clears any numbers left from an earlier
            // plan.
            networkNodeListView.setNodeNumbers(track == null ? new FList<>() : track.getNumbers());
        }
    }

    private void setButtonEnabled(int id, boolean enabled) {
        findViewById(id).setEnabled(enabled);
        // Disabled buttons are also dimmed to 40% opacity.
        findViewById(id).setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void didSelectNetworkNode(int index) {
        DBPoint position = planner.getNetworkNodePosition(index);
        // A null position for an unknown index is ignored.
        if (position != null) mapViewManager.getBaseLayerManager().getMapView().setWGSCenter(position, true);
    }

    private void startPositionSearch() {
        // `startActivityForResult` needs an Activity; with any other context the button does
        // nothing.
        if (!(getContext() instanceof Activity)) return;
        Activity activity = (Activity) getContext();
        activity.startActivityForResult(new Intent(activity, RoutePointPositionSearchActivity.class), SEARCH_REQUEST_CODE);
    }

    /**
     * Adds the point that RoutePointPositionSearchActivity returned (the current position from
     * locationServiceConnector when that was chosen) and shows the plan. False for other requests.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, LocationServiceConnector locationServiceConnector) {
        if (requestCode != SEARCH_REQUEST_CODE) return false;
        // Returning true still marks a cancelled or empty result as handled, so the caller stops
        // looking.
        if (resultCode != Activity.RESULT_OK || data == null) return true;
        PositionSearchResultItem item = data.getParcelableExtra(PositionSearchTab.POSITION_SEARCH_TAB_RESULT_KEY);
        if (item == null) return true;
        DBPoint position = null;
        if (item.getType() == PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION) {
            // Current position comes from the connector and stays null without one.
            position = locationServiceConnector == null ? null : locationServiceConnector.getLastKnownPositionWGS();
        } else if (item.getWaypoint() != null) {
            position = item.getWaypoint().getPositionWGS();
        }
        // Anything `WGSPoint.isValid` rejects shows a toast and adds nothing.
        if (!WGSPoint.isValid(position)) {
            Toast.makeText(getContext(), R.string.location_determine, Toast.LENGTH_SHORT).show();
            return true;
        }
        planner.addPoint(position);
        // Zooms so the newly added point and the rest of the plan are in view.
        planner.zoomToRoute();
        return true;
    }

    /** Saves the plan in the current route folder; it then shows as a loaded route and the plan starts afresh. */
    private void savePlan() {
        TopoGPSApp app = TopoGPSApp.getInstance(getContext());
        // The planner's route is wrapped in a new Route, which is given its own title and dates.
        Route route = new Route(planner.getRoute());
        Date now = new Date();
        route.setTitle(getResources().getString(R.string.planner_routeTitle, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(now)));
        route.setCreationDate(now);
        route.setUpdatedDate(now);
        RouteCache routeCache = new RouteCache(getContext());
        // The folder is set before saving so the route lands in the folder the app currently
        // shows.
        routeCache.setCurrentFolder(app.getCurrentFolder().routeFolderLID);
        boolean saved = routeCache.saveItem(route);
        // The cache is closed whether or not the save succeeded.
        routeCache.close();
        if (!saved) {
            Toast.makeText(getContext(), R.string.general_UnknownError, Toast.LENGTH_SHORT).show();
            return;
        }
        // The plan is cleared only after a successful save; on failure it stays for another try.
        planner.reset();
        mapViewManager.getRouteManager().addRoute(route);
        Toast.makeText(getContext(), getResources().getString(R.string.planner_saved, route.getTitle()), Toast.LENGTH_SHORT).show();
    }
}
