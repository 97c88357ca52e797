/*
 * Checks before positions are used that Android's LocationManager knows a GPS or network provider,
 * and tells the user with a long toast when it knows neither. The result lets the caller decide
 * whether to go on.
 */
package nl.teltevex.topogps.location.provider;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Toast;

import java.util.List;

import be.rdzl.topo.gps.R;

/**
 * Checks that the device can deliver positions at all. The app takes its fixes from Android's own
 * LocationManager, so it needs no Google Play services: play-services-base is served and builds, but
 * its availability check reports the services missing wherever they are not installed (the host
 * included) and would ask the user to install services the app does not use, so it is not used.
 */
public class GooglePlayServicesChecker {

    private final Activity activity;

    public GooglePlayServicesChecker(Activity activity) {
        this.activity = activity;
    }

    /** False, with a short message, when the device has neither a GPS nor a network location provider. */
    public boolean checkAvailablity() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders lists providers whether they are enabled or not, so a switched-off
        // provider still passes; whether location is on is what
        // LocationServiceManager.checkSettings looks at.
        List<String> providers = locationManager == null ? null : locationManager.getAllProviders();
        if (providers != null && (providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER))) {
            return true;
        }
        // Also reached when the system returns no LocationManager.
        Toast.makeText(activity, R.string.location_noProvider, Toast.LENGTH_LONG).show();
        return false;
    }
}
