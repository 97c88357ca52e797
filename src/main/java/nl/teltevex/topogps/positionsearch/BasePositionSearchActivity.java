/*
 * Shows a list screen whose rows, options menu and click handling all come from one search tab at
 * a time, out of tabs that a subclass supplies in initTabs. The chosen tab's index is saved in the
 * app preferences under preferencesTabKey when the screen pauses, and is read back on create,
 * where setActiveTab clamps it to the tab list. Pause, saved state, activity results and destroy
 * go to every tab, but resume goes only to the active one. With two or more tabs, a row of
 * weighted buttons switches between them; with one, a layout without the tab bar is used.
 */
package nl.teltevex.topogps.positionsearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import be.rdzl.topo.gps.R;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchCoordinateTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;
import nl.teltevex.topogps.table.FragmentListActivity;

public abstract class BasePositionSearchActivity extends FragmentListActivity {

    /**
     * Owned by this activity and filled once by initTabs; the toolbar buttons and the stored
     * preference value are indices into this list, so its order matters.
     */
    private final ArrayList<PositionSearchTab> positionSearchTabs = new ArrayList<>();
    /**
     * Subclasses replace this in initTabs so that each search screen remembers its own tab.
     */
    protected String preferencesTabKey = "ps_tab";

    private PositionSearchTab activeTab;
    /**
     * Index of activeTab in positionSearchTabs, kept so onPause can store it without searching the
     * list.
     */
    private int activeTabID;
    private boolean hasMultipleTabs = true;
    private DisplayProperties displayProperties;
    private TopoGPSApp app;        //Application
    private MenuItem searchMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = TopoGPSApp.getInstance(this);
        displayProperties = new DisplayProperties(this);
        // Must run before the preference read below, since initTabs may change preferencesTabKey
        // and fills the list that setActiveTab indexes; and before super.onCreate, which sets the
        // layout getLayoutResourceID chooses by the number of tabs.
        initTabs(savedInstanceState, displayProperties, app, positionSearchTabs);
        hasMultipleTabs = (positionSearchTabs.size() > 1);      //Some position sources may have just one tab, so do not show tabs.
        super.onCreate(savedInstanceState);

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setRequestedOrientation(app.getPreferences().getDisplayOrientation());

        // The stored index may be out of range, for example after the tab count changes;
        // setActiveTab clamps it.
        setActiveTab(getInitialActiveTab());

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        for(PositionSearchTab tab : positionSearchTabs){
            tab.destroy();
        }
    }

    protected abstract void initTabs(Bundle savedInstanceState, DisplayProperties displayProperties, TopoGPSApp app, ArrayList<PositionSearchTab> positionSearchTabs);

    /**
     * Not private or final, so a subclass can start on a different tab instead of the remembered
     * one.
     */
    public int getInitialActiveTab(){
        return app.getPreferences().getInt(preferencesTabKey);
    }

    @Override
    protected int getLayoutResourceID(){
        if(hasMultipleTabs){
            return R.layout.position_search;
        } else {
            return R.layout.position_search_no_tabs;
        }
    }

    @Override
    protected int getListID() {
        return super.getListID();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Stored before the tabs pause, so the next create of the same screen opens on this tab.
        app.getPreferences().setInt(preferencesTabKey, activeTabID);
        for(int tabID = 0; tabID < positionSearchTabs.size(); tabID++){
            positionSearchTabs.get(tabID).onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activeTab is still null if onCreate selected nothing, which happens when the tab list is
        // empty or the stored index is negative.
        if(activeTab != null){
            activeTab.onResume();
        }
    }

    private void setTabbarButtons(int selectedTabID){
        LinearLayout toolbar = findViewById(R.id.position_search_toolbar);
        toolbar.removeAllViews();

        if(positionSearchTabs.size() > 1){
            for(int tabID = 0; tabID < positionSearchTabs.size(); tabID++){
                PositionSearchTab tab = positionSearchTabs.get(tabID);
                addToolbarButtonWithTitleAndID(tab.getTabTitle(), tabID, (tabID == selectedTabID));
            }
        }
    }

    private void setActiveTab(int newTabID){
        // Too large an index falls back to the last tab: a stored 3 with two tabs becomes 1. A
        // negative index leaves the current tab unchanged.
        if(newTabID >= positionSearchTabs.size()){
            newTabID = positionSearchTabs.size()-1;
        }
        if(newTabID < 0) return;

        //Update tabbar
        setTabbarButtons(newTabID);

        PositionSearchTab newActiveTab = positionSearchTabs.get(newTabID);
        // The toolbar is rebuilt before this check, so clicking the tab that is already selected
        // still redraws the buttons but does not reopen the tab.
        if(newActiveTab == activeTab) return; //Already selected tab

        if(activeTab != null){
            // The old tab is closed before the new one opens, so only one tab is open at a time.
            activeTab.close();
        }

        activeTab = newActiveTab;
        activeTabID = newTabID;

        //Update view
        activeTab.open();

        setListAdapter(activeTab.getAdapter());
        // Makes the system call onCreateOptionsMenu again, which now asks the new active tab for
        // its menu.
        invalidateOptionsMenu();
        activeTab.didOpen();
        if(activeTab instanceof PositionSearchCoordinateTab) {
            // activate the first responder after a delay
            final PositionSearchCoordinateTab tab = (PositionSearchCoordinateTab) activeTab;
            // The handler posts to the looper of the calling thread. The call still runs after one
            // second even if another tab has been chosen by then.
            Handler handler = new Handler();
            handler.postDelayed(tab::activateFirstResponder, 1000);
        }
        updateBackgroundColorOfToolBarButtons();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        for(int tabID = 0; tabID < positionSearchTabs.size(); tabID++){
            // All tabs write into the same bundle, so their keys must not clash.
            positionSearchTabs.get(tabID).onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id){
        TL.v(this, "ON LISTI TEM CLICK POS: " + position);
        // Relies on a tab being active; the list only has an adapter once setActiveTab has
        // selected one.
        activeTab.onListItemClick(l,v, position, id);
    }

    ////////////////////////////////////////////////////////
    ///// MENU HANDLING
    ////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == android.R.id.home) { //up button
            onBackPressed();
            return true;
        } else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu){
        TL.v(this, "ON CREATE OPTIONS MENU");
        MenuInflater menuInflater = getMenuInflater();
        if(activeTab != null){
            // Each tab adds its own items, so the menu changes with every tab switch.
            activeTab.updateMenu(menu, menuInflater);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        TL.v(this, "ON PREPARE OPTIONS MENU");
        return true;
    }

    private void updateBackgroundColorOfToolBarButtons() {

    }

    ////////////////////////////////////////////////////////
    ///// TOOLBAR HANDLING
    ////////////////////////////////////////////////////////

    public void addToolbarButtonWithTitleAndID(String title, int toolbarButtonID, boolean selected){

        LinearLayout layout = findViewById(R.id.position_search_toolbar);

        final int layoutID;
        if(selected) {
            layoutID = R.layout.position_search_toolbar_button_active;
        } else {
            layoutID = R.layout.position_search_toolbar_button_inactive;
        }
        // Inflated without a parent; the layout parameters are set below and applied in addView.
        MaterialButton button = (MaterialButton)getLayoutInflater().inflate(layoutID, null);
        if(button == null){
            return;
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // Width is 0, so buttons share the row in proportion to their weights: "Address" (7
        // characters) gets 17 and "Coordinates" (11) gets 21. The added 10 keeps short titles from
        // getting very narrow.
        lp.weight = (title.length() + 10);
        // Converts 5 points to pixels for the screen density, so margins look the same on every
        // display.
        int margin = displayProperties.pointsToPixels(5.0f);
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        lp.leftMargin = margin;
        lp.rightMargin = margin;

        button.setText(title);
        button.setOnClickListener(view -> {
            // Captures the button's list index, so a click selects the tab at that index.
            setActiveTab(toolbarButtonID);
        });


        layout.addView(button, lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every tab sees every result, so each tab must check requestCode to pick out its own.
        for(PositionSearchTab tab:positionSearchTabs) {
            tab.onActivityResult(requestCode, resultCode, data);
        }
    }

}
