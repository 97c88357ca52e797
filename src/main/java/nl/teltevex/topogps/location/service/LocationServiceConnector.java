/*
 * Ties a screen to the shared location service and passes every fix on to the screen's own
 * listeners. activate binds with BIND_AUTO_CREATE, and onServiceConnected then registers this
 * object with the service and replays the service's last fix. Each fix then arrives through
 * onLocationChanged, which stores it, feeds the compass and hands it to every listener. deactivate
 * unregisters from the service before unbinding. The active flag gates late connections, and
 * together with activateCompass it decides whether the compass runs.
 */
package nl.teltevex.topogps.location.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CopyOnWriteArrayList;

import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.manager.LocationServiceManager;

/**
 * A screen's link to the location service: while active it is bound to the service and hands every
 * fix on to its listeners (and, when asked, runs the compass).
 */
public class LocationServiceConnector extends LocationServiceManager implements ExtendedLocationListener {

    /**
     * Copy-on-write, so a listener may add or remove listeners while onLocationChanged is
     * iterating without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ExtendedLocationListener> listeners = new CopyOnWriteArrayList<>();
    private boolean activateCompass = false;
    private boolean active = false;
    private LocationService service = null;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A connection that arrives after deactivate has already cleared active is ignored, so
            // the connector never registers with a service it has let go. A binder of any other
            // class is ignored as well.
            if (!active || !(binder instanceof LocationServiceBinder)) return;
            service = ((LocationServiceBinder) binder).getService();
            service.addLocationListener(LocationServiceConnector.this);
            // Replays the service's last fix so the listeners get a position at once rather than
            // waiting for the next update.
            if (service.getLastKnownLocation() != null) onLocationChanged(service.getLastKnownLocation());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public LocationServiceConnector(Context context) {
        super(context);
    }

    public void setActivateCompass(boolean activateCompass) {
        this.activateCompass = activateCompass;
        // The compass runs only while the connector is active and the compass is wanted; turning
        // the compass off deactivates it even while the connector is inactive.
        if (active && activateCompass) getCompass().activate();
        if (!activateCompass) getCompass().deactivate();
    }

    /** Binds to the location service; while active a further call changes nothing. */
    public void activate() {
        if (active) return;
        active = true;
        context.bindService(new Intent(context, LocationService.class), connection, Context.BIND_AUTO_CREATE);
        if (activateCompass) getCompass().activate();
    }

    public void deactivate() {
        if (!active) return;
        active = false;
        // Unregisters before unbinding so the service no longer calls back into a connector that
        // is inactive.
        if (service != null) service.removeLocationListener(this);
        service = null;
        context.unbindService(connection);
        getCompass().deactivate();
    }

    /** With sendLastKnownLocation the listener gets the last known fix at once, if there is one. */
    public void addLocationListener(ExtendedLocationListener listener, boolean sendLastKnownLocation) {
        // addIfAbsent keeps one entry per listener, so adding the same listener twice does not
        // double its calls.
        listeners.addIfAbsent(listener);
        if (sendLastKnownLocation && lastKnownLocation != null) listener.onLocationChanged(lastKnownLocation);
    }

    public void removeLocationListener(ExtendedLocationListener listener) {
        listeners.remove(listener);
    }

    /** The service starts its updates once the permission is there. */
    public void didGrantLocationPermission() {
        // Before the connection is made the service is null, and the call does nothing.
        if (service != null) service.startLocationUpdates();
    }

    @Override
    public void onLocationChanged(ExtendedLocation location) {
        // Stored in the inherited lastKnownLocation, which addLocationListener replays to
        // listeners added later.
        lastKnownLocation = location;
        getCompass().setLocation(location.getLocation());
        for (ExtendedLocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }
}
