/*
 * Shows the legend for one level of one map in a RecyclerView. The map ID and level come from the
 * setters, or else from saved state, or else from the host activity's intent extras, and
 * onCreateView resolves them to a map through MapSelector. The view is then wired in a fixed
 * order: the recycler view, a layout manager built from the legend and the display width in
 * points, and an adapter that needs that manager's span count. If there is no legend or no layout
 * manager, the bare root view is returned. On stop, the first visible position is saved to the app
 * preferences together with the map ID, and it is restored only for the same map.
 */
package nl.teltevex.topogps.mapinfo.legend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.misc.DisplayProperties;

public class LocalizedLegendFragment extends Fragment {

    private RecyclerView recyclerView;
    private LegendLayoutManager layoutManager;
    private LegendAdapter legendAdapter;
    private BaseMap map;
    private DisplayProperties displayProperties;
    /**
     * Null means no map is chosen yet. Setting it before the view is created makes readParameters
     * skip the saved state and the intent.
     */
    private MapID mapID = null;
    private int level = 0;

    public void setMapID(MapID mapID){
        this.mapID = mapID;
    }

    public void setLevel(int level){
        this.level = level;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView runs before this, so this replaces the instance made there, while the
        // adapter and layout manager keep the one they were given.
        displayProperties = new DisplayProperties(this.getResources());
    }

    @Override
    public void onStop(){
        super.onStop();
        // Saved on every stop, so the position survives leaving and reopening the legend.
        saveScrollState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With no map ID, the key is left out and a restore reads the default -1.
        if (this.mapID != null) {
            outState.putInt("mapID", this.mapID.getRawValue());
        }
        outState.putInt("mapLevel", level);
    }

    private void readParameters(Bundle savedInstanceState){
        // Values set through the setters win. When mapID is already set, neither the level nor the
        // map is read from the saved state or the intent.
        if (this.mapID == null){
            // Try to get map parameter from savedInstanceState
            if (savedInstanceState != null){
                int savedMapIDRawValue = savedInstanceState.getInt("mapID", -1);
                int savedLevel = savedInstanceState.getInt("mapLevel", 0);
                this.level = savedLevel;
                this.mapID = MapID.createWithInt(savedMapIDRawValue);
            } else {
                // try to fetch data from activity
                Activity activity = this.getActivity();
                if (activity != null) {
                    Intent intent = activity.getIntent();
                    // map ID is used to identify the map that we are showing the legend for
                    int mapIDRawValue = intent.getIntExtra("mapID", -1);
                    // If the intent has no level, the level set earlier is kept.
                    this.level = intent.getIntExtra("mapLevel", this.level);
                    this.mapID = MapID.createWithInt(mapIDRawValue);
                }
            }
        }

        // Find the right map
        if (this.mapID != null) {
            // The map is looked up again on each view creation, even when mapID came from a
            // setter.
            this.map = MapSelector.getMapWithID(this.mapID);
        } else {
            this.map = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        readParameters(savedInstanceState);

        // if needed, create a new DisplayProperties object
        if (displayProperties == null) {
            // Usually created here, because onActivityCreated has not run yet at this point.
            displayProperties = new DisplayProperties(this.getResources());
        }
        View rootView = inflater.inflate(R.layout.localized_legend, container, false);

        // Opaque white in ARGB.
        rootView.setBackgroundColor(0xFFFFFFFF);

        findRecyclerView(rootView);
        Legend legend = this.getLegend();
        if (legend == null){
            return rootView;
        }

        // The layout manager must exist before the adapter, because the adapter's cell width
        // depends on its span count.
        this.setLayoutManager(legend);

        if (this.layoutManager == null){
            return rootView;
        }

        this.setLegendAdapter(legend, this.layoutManager.getSpanCount());

        // restore the saved scroll position
        this.setScrollState();

        return rootView;
    }

    public void setScrollState() {
        // The stored state is read from the app preferences, and setLegendScrollState applies it
        // only if it belongs to this map.
        LegendScrollState scrollState = TopoGPSApp.getInstance(this.getContext()).getPreferences().getLegendScrollState();
        setLegendScrollState(scrollState);
    }

    public void saveScrollState() {
        LegendScrollState scrollState = getLegendScrollState();
        // Nothing is stored when there is no map or layout manager, so an earlier saved state is
        // left in place.
        if (scrollState == null) {
            return;
        }
        TopoGPSApp.getInstance(this.getContext()).getPreferences().setLegendScrollState(scrollState);
    }

    public LegendScrollState getLegendScrollState() {
        if (mapID == null) {
            return null;
        }
        if (layoutManager == null) {
            return null;
        }
        int scrollPosition = layoutManager.findFirstVisibleItemPosition();
        return new LegendScrollState(mapID, scrollPosition);
    }

    public void setLegendScrollState(LegendScrollState scrollState) {
        if (mapID == null) {
            return;
        }
        // A state saved for another map is ignored, so opening a different legend starts at the
        // top.
        if (scrollState.getMapID() != mapID) {
            return;
        }
        if (layoutManager == null) {
            return;
        }

        layoutManager.scrollToPosition(scrollState.getScrollPosition());
    }

    @Nullable
    private Legend getLegend() {
        if (this.map == null) {
            return null;
        }
        // Each level of a map can have its own legend, and it may be null.
        return this.map.getLegend(this.level);
    }

    private void findRecyclerView(View rootView) {
        this.recyclerView = rootView.findViewById(R.id.legend_recyclerView);
    }

    private void setLegendAdapter(Legend legend, int spanCount){
        this.legendAdapter = new LegendAdapter(legend, this.getResources(), this.displayProperties, spanCount);
        // set adapter for recyclerView
        this.recyclerView.setAdapter(this.legendAdapter);
    }

    private void setLayoutManager(Legend legend) {
        LegendLayoutManager layoutManager = new LegendLayoutManager(this.getContext(), displayProperties.getDisplayWidthInPoints(), legend);
        this.layoutManager = layoutManager;
        this.recyclerView.setLayoutManager(layoutManager);
    }

}
