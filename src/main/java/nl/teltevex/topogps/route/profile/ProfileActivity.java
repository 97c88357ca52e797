package nl.teltevex.topogps.route.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nl.teltevex.topogps.route.track.RouteTracks;

public class ProfileActivity extends BaseProfileActivity {

	/**
	 * The tracks that must be displayed are handed to this activity
	 * through a static variable.
	 */

	public static RouteTracks tracks;

	private RouteTracks currentTracks = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Takes the tracks from the static handoff and clears it, so a later launch does not see
		// stale tracks.
		currentTracks = tracks;
		tracks = null; // reset immediately

		if (currentTracks != null) {
			updateData(currentTracks);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Puts the tracks back so that a recreated activity can pick them up again in onCreate.
		tracks = currentTracks; // retrieve tracks in case we return
	}

	public static void startFromActivity(Activity activity, RouteTracks tracks, ProfileType profileType) {
		Intent intent = new Intent(activity,ProfileActivity.class);
		intent.putExtra(INTENT_KEY_PROFILE_TYPE,profileType.getRawValue());
		// Must be set before startActivity, because onCreate reads it.
		ProfileActivity.tracks = tracks;
		activity.startActivity(intent);
	}

}
