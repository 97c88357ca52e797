/*
 * Introduction screen built from the introduction_activity layout, with two buttons. One opens the
 * map selector at the default map's screenshot position and the other starts the tour. Both use
 * App.getDefaultMapID, so the flavour decides which map they show. MainActivity opens it through
 * startFromActivity.
 */
package nl.teltevex.topogps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.main.tour.TourActivity;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.purchase.store.MapSelectorActivity;

public class IntroductionActivity extends AppCompatActivity{

    /**
     * Adds no extras or flags, and onCreate reads nothing from the intent.
     */
    public static void startFromActivity(Activity activity) {
        Intent intent = new Intent(activity, IntroductionActivity.class);
        activity.startActivity(intent);
    }

    //------------------------------------------------------------------------------------
    // Lifecycle
    //------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction_activity);

        findViewById(R.id.introduction_maps_button).setOnClickListener(v-> {
            // The map is looked up by the flavour's default ID. Null goes in as the second
            // argument, and the map's defaultScreenshotPosition sets where the selector starts.
            MapSelectorActivity.start(this, null, MapSelector.getMapWithID(App.getDefaultMapID()).defaultScreenshotPosition);
        });

        findViewById(R.id.introduction_tour_button).setOnClickListener(v-> {
            TourActivity.startFromActivity(this, App.getDefaultMapID());
        });
    }
}
