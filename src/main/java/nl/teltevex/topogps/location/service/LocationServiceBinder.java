/*
 * Wraps the LocationService instance so that a client in the same process can take it straight
 * from the IBinder it receives on binding.
 */
package nl.teltevex.topogps.location.service;

import android.os.Binder;

/** Hands the running LocationService to the clients bound in this process. */
public class LocationServiceBinder extends Binder {

    private final LocationService service;

    public LocationServiceBinder(LocationService service) {
        this.service = service;
    }

    public LocationService getService() {
        return service;
    }
}
