/*
 * Shows the profile of the route being recorded and refreshes it as new positions arrive. onCreate
 * connects to the location service and registers this activity as a location listener. onStart
 * activates the connection and draws the current tracks, and onStop deactivates it. Each update
 * takes the tracks from the record manager and hands them to updateData.
 */
package nl.teltevex.topogps.route.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.service.LocationServiceConnector;

public class RecordedRouteProfileActivity extends BaseProfileActivity implements ExtendedLocationListener {

	private LocationServiceConnector locationServiceConnector = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationServiceConnector = new LocationServiceConnector(this);
		locationServiceConnector.setActivateCompass(true);
		locationServiceConnector.activate();
		locationServiceConnector.addLocationListener(this, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (locationServiceConnector != null) {
			locationServiceConnector.activate();
		}
		// Draws the current tracks as soon as the screen starts, rather than waiting for the next
		// location update.
		update();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (locationServiceConnector != null) {
			locationServiceConnector.deactivate();
		}
	}

	private void update(){
		updateData(TopoGPSApp.getInstance(this).getRecordManager().getTracks());
	}


	// ExtendedLocationListener

	public void onLocationChanged(ExtendedLocation extendedLocation) {
		// Every location fix triggers a full recompute; updateData cancels any earlier computation
		// that is still pending.
		update();
	}


	// static start method

	public static void startFromActivity(Activity activity, ProfileType profileType) {
		Intent intent = new Intent(activity,RecordedRouteProfileActivity.class);
		intent.putExtra(INTENT_KEY_PROFILE_TYPE,profileType.getRawValue());
		activity.startActivity(intent);
	}

}
