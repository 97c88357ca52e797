/*
 * Base class for one tab of a position search screen. It holds the host activity, the app, the
 * resources and a list of table rows that is shown through a TableAdapter, with all rows disabled
 * at first. Subclasses supply the menu and the title, and override the empty lifecycle hooks as
 * needed. Waypoints that are found are either saved to the current folder's cache or loaded onto
 * the map. A chosen result goes back to the caller in the activity's result intent under a fixed
 * key.
 */
package nl.teltevex.topogps.positionsearch.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.mapviewmanager.BestMapResult;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.purchase.store.MapBuyActivity;
import nl.teltevex.topogps.table.FragmentListActivity;
import nl.teltevex.topogps.table.TableAdapter;
import nl.teltevex.topogps.table.TableRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

public abstract class PositionSearchTab {
    /**
     * Extra key under which setIntentResult stores the chosen PositionSearchResultItem, so the
     * receiving side must read the result with this same key.
     */
    public final static String POSITION_SEARCH_TAB_RESULT_KEY = "postabres";

    protected Activity activity;
    protected TopoGPSApp app;
    protected DisplayProperties displayProperties;
    protected Resources r;
    protected List<TableRow> items;
    protected TableAdapter adapter;

    /**
     * Leaves every field null, so the helpers below would throw NullPointerException unless a
     * subclass sets activity, app and items itself.
     */
    public PositionSearchTab(){}
    public PositionSearchTab(Bundle savedInstanceState, Activity activity, DisplayProperties displayProperties, TopoGPSApp app){
        this.app = app;
        this.displayProperties = displayProperties;
        this.activity = activity;
        r = activity.getResources();
        items = new ArrayList<>();
        // The adapter is given this same list object, which subclasses fill with rows.
        adapter = new TableAdapter(activity, items);
        // Rows start disabled, so a tab that wants tappable rows has to enable them on the
        // adapter.
        adapter.setAllEnabled(false);
    }

    public TableAdapter getAdapter(){
        return adapter;
    }

    /**
     * Taps are ignored by default, and tabs with selectable rows override this.
     */
    public void onListItemClick(ListView l, View v, int position, long ID){
        // void
    }

    public abstract void updateMenu(Menu menu, MenuInflater menuInflater);
    public abstract String getTabTitle();

    public void didOpen(){}

    public void open(){
        // void
    }

    public void onPause() {
        // void
    }

    public void onResume() {
        // void
    }

    public void close(){
        // void
    }

    public void destroy(){
        // void
    }

    public void onSaveInstanceState(Bundle outState) {
        // void
    }

    /**
     * Opens a cache for the folder that is currently selected in the app, stores the waypoint and
     * closes the cache again, so each call opens a new cache.
     */
    protected void saveWaypoint(Waypoint waypoint){
        WaypointCache cache = new WaypointCache(activity, app.getCurrentFolder().waypointFolderLID);
        cache.saveItem(waypoint);
        cache.close();
    }

    /**
     * Null is ignored without any effect. Otherwise the waypoint is wrapped in a one-element list,
     * so the same map logic in loadWaypoints applies to it.
     */
    protected void loadWaypoint(Waypoint waypoint){
        if (waypoint == null){
            return;
        }
        FList<Waypoint> waypoints = new FList<>();
        waypoints.add(waypoint);
        loadWaypoints(waypoints);
    }

    protected void loadWaypoints(FList<Waypoint> waypoints){
        if (waypoints == null){
            return;
        }
        // A null or empty list returns before the map is touched, so no map change or buy screen
        // is started.
        if (waypoints.size()==0){
            return;
        }

        // Switches the base layer to the best map for these waypoints. If that map could be
        // opened, the view zooms to them. If it could not, MapBuyActivity opens with the suggested
        // map ID. Any other result type changes nothing here.
        BestMapResult result = app.getMapViewManager().getBaseLayerManager().changeToBestMapForWaypoints(waypoints);
        switch (result.getType()){
            case COULD_OPEN_BEST_MAP:{
                app.getMapViewManager().getBaseLayerManager().getMapView().zoomToWaypoints(waypoints);
                break;
            }
            case COULD_NOT_OPEN_BEST_MAP:{
                MapBuyActivity.startWithWaypoints(activity, result.getSuggestedMapID(), waypoints);
                break;
            }
            default:{
                break;
            }
        }
        // Runs after every branch, so the waypoints are added to the map even when the buy screen
        // was launched.
        app.getMapViewManager().getWaypointManager().addWaypoints(waypoints, true);
    }

    protected void resetActionBar(){
        // Only a FragmentListActivity is asked for its support action bar. Other activities, and a
        // missing bar, are left unchanged.
        if (activity instanceof FragmentListActivity){
            ActionBar actionBar = ((FragmentListActivity) activity).getSupportActionBar();
            if (actionBar != null){
                // Drops any custom view a tab put in the bar and restores the logo, the up arrow
                // and the home button.
                actionBar.setCustomView(null);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    protected void setIntentResult(PositionSearchResultItem resultItem){
        // A null item is reported as a cancellation instead of RESULT_OK with empty data.
        if (resultItem == null){
            setIntentResultCancelled();
            return;
        }
        Intent resultData = new Intent();
        resultData.putExtra(POSITION_SEARCH_TAB_RESULT_KEY, resultItem);
        // This only sets the result and does not finish the activity.
        activity.setResult(Activity.RESULT_OK, resultData);
    }

    protected void setIntentResultCancelled(){
        activity.setResult(Activity.RESULT_CANCELED);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // void
    }
}
