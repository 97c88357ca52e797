/*
 * Listens to one LocationManager provider from onCreate to onDestroy and passes each fix, wrapped
 * with the geoid model, to its listeners. It also keeps the latest fix for getLastKnownLocation.
 * The geoid model is static and loaded on the first fix, at most once per process. onStartCommand
 * asks RecordManager whether a recording runs: if so, the service goes into the foreground with a
 * notification and asks to be restarted; if not, it leaves the foreground and stops itself. Bound
 * clients keep it alive in either case.
 */
package nl.teltevex.topogps.location.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.provider.LocationPermissionsManager;
import nl.teltevex.topogps.mapviewmanager.geometry.geoid.EarthGravitationalModelFloat;
import nl.teltevex.topogps.misc.TL;

/**
 * Takes the fixes of Android's LocationManager (GPS, or the network provider with only coarse
 * permission) and hands each on as an ExtendedLocation with its altitude above mean sea level.
 * Bound by the screens that show the position; started in the foreground while a recording runs.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * With a minimum distance of 0 the provider delivers at most one fix per second, however
     * little the position changes.
     */
    private static final long MIN_TIME_IN_MS = 1000;
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "recording";
    /** Loaded once per process; null when the asset cannot be read. */
    private static EarthGravitationalModelFloat geoid;
    /**
     * Set before loading, so a failed load is not tried again in this process.
     */
    private static boolean didLoadGeoid = false;

    private final LocationServiceBinder binder = new LocationServiceBinder(this);
    private final CopyOnWriteArrayList<ExtendedLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationManager locationManager;
    private ExtendedLocation lastKnownLocation = null;
    /**
     * Guards against registering twice and tells onDestroy whether removeUpdates is needed.
     */
    private boolean receivesUpdates = false;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without permission nothing starts here; startLocationUpdates has to be called again
        // later.
        startLocationUpdates();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Each start (also the system's restart after the process ended) checks the recording. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (TopoGPSApp.getInstance(this).getRecordManager().isRecording()) {
            // Must follow RecordManager.connect's startForegroundService promptly, or the system
            // ends the service.
            startForeground(NOTIFICATION_ID, createRecordingNotification());
            // START_STICKY asks the system to recreate the service after the process was ended.
            return START_STICKY;
        }
        stopRecordingForeground();
        // Without a recording the service is not recreated and keeps running only while bound.
        return START_NOT_STICKY;
    }

    /** Leaves the foreground; the service ends once no client is bound any more. */
    public void stopRecordingForeground() {
        // STOP_FOREGROUND_REMOVE also removes the recording notification.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (receivesUpdates) locationManager.removeUpdates(this);
        receivesUpdates = false;
        super.onDestroy();
    }

    /** Does nothing without the location permission; called again once it is granted. */
    public void startLocationUpdates() {
        if (receivesUpdates || locationManager == null || !LocationPermissionsManager.hasPermission(this)) return;
        // Precise permission uses GPS; coarse alone uses the network provider.
        boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        String provider = fine ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            Location last = locationManager.getLastKnownLocation(provider);
            // A cached fix seeds the value only before any live fix, so it never replaces a newer
            // one.
            if (last != null && lastKnownLocation == null) lastKnownLocation = new ExtendedLocation(last, getGeoid(this));
            // The main looper runs every callback, and so every listener, on the main thread.
            locationManager.requestLocationUpdates(provider, MIN_TIME_IN_MS, 0, this, Looper.getMainLooper());
            receivesUpdates = true;
        } catch (SecurityException | IllegalArgumentException e) {
            TL.v(this, "No location updates from " + provider + ": " + e);
        }
    }

    /** The last fix, or null before the first. */
    public ExtendedLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void addLocationListener(ExtendedLocationListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeLocationListener(ExtendedLocationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Every fix is wrapped, so the geoid model loads on the first one.
        lastKnownLocation = new ExtendedLocation(location, getGeoid(this));
        for (ExtendedLocationListener listener : listeners) {
            listener.onLocationChanged(lastKnownLocation);
        }
    }

    /**
     * Synchronized, so concurrent first calls still load the model only once.
     */
    private static synchronized EarthGravitationalModelFloat getGeoid(Context context) {
        if (!didLoadGeoid) {
            didLoadGeoid = true;
            try {
                geoid = new EarthGravitationalModelFloat(context.getAssets());
            } catch (IOException e) {
                TL.v("LocationService", "No geoid model: " + e);
            }
        }
        return geoid;
    }

    private Notification createRecordingNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android O; creating the same channel again changes nothing.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.record_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // May be null, and the notification then opens nothing when tapped.
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_tgps)
                .setContentTitle(getString(R.string.record_notification))
                .setContentIntent(open == null ? null : PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true)
                .build();
    }
}
