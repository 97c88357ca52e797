/*
 * Shows map information built from the intent alone. start records the current base map and zoom
 * level, and onCreate turns the ID back into a map through MapSelector, fills three text views and
 * adds the legend fragment. An ID that gives no map closes the activity before any layout is set.
 */
package nl.teltevex.topogps.mapinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.mapinfo.legend.LocalizedLegendFragment;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.tools.ActivityTools;

/**
 * The base map's title, copyright and levels, and its legend at the shown level. The map and level
 * come in the extras "mapID" (raw value) and "mapLevel", which the legend fragment reads as well.
 */
public class MapInfoActivity extends AppCompatActivity {

    public static void start(Activity activity, MapViewManager mapViewManager) {
        BaseLayerManager baseLayerManager = mapViewManager.getBaseLayerManager();
        Intent intent = new Intent(activity, MapInfoActivity.class);
        // MapID travels as its raw int, and createWithInt turns it back in onCreate.
        intent.putExtra("mapID", baseLayerManager.getBaseLayerMapID().getRawValue());
        intent.putExtra("mapLevel", baseLayerManager.getMapView().getZoomLevel());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1; when that or any unknown value gives no MapID or no map, the
        // activity finishes.
        MapID mapID = MapID.createWithInt(getIntent().getIntExtra("mapID", -1));
        BaseMap map = mapID == null ? null : MapSelector.getMapWithID(mapID);
        if (map == null) {
            finish();
            return;
        }
        int level = getIntent().getIntExtra("mapLevel", 0);
        setContentView(R.layout.map_info_activity);
        setTitle(R.string.mapInfo_title);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.map_info_title)).setText(map.getTitle(getResources()));
        ((TextView) findViewById(R.id.map_info_copyright)).setText(map.getCopyright(level, true));
        ((TextView) findViewById(R.id.map_info_levels)).setText(getString(R.string.mapInfo_levels) + ": "
                + getString(R.string.mapInfo_levelsValue, level, 0, map.getLayerParameters().numberOfZoomLevels - 1));
        // After recreation the fragment manager restores the legend fragment itself; adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.map_info_legend, new LocalizedLegendFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // When finishOnUp returns true the item counts as handled; otherwise the default handling
        // runs.
        return ActivityTools.finishOnUp(this, item) || super.onOptionsItemSelected(item);
    }
}
