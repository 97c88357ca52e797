/*
 * Keeps the running recording as a Route in memory and mirrors it line by line in recording.txt.
 * start writes the creation time, opens a track and binds LocationService, started in the
 * foreground. When the service connects, this object becomes its listener, and each accurate
 * enough fix becomes a track point and a file line. A leftover file at construction means a
 * recording was broken off; it is read back, flagged as a background problem and continued in a
 * new track. stop detaches from the service, deletes the file, drops empty tracks and saves what
 * is left.
 */
package nl.teltevex.topogps.location.record;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.RouteCache;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.service.LocationService;
import nl.teltevex.topogps.location.service.LocationServiceBinder;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTracks;

/**
 * Records the fixes of the location service into a route. While it runs, every point is appended to
 * a file, so a recording that the ending of the process broke off goes on at the next start (in a
 * new track); stop() saves the route through RouteCache in the current route folder.
 */
public class RecordManager implements ExtendedLocationListener {

    /** Fixes less accurate than this are left out. */
    private static final float MAX_ACCURACY_IN_METERS = 50;
    /** Without a fix for this long in the background, the system held the recording back. */
    private static final long BACKGROUND_GAP_IN_MS = 10 * 60 * 1000;
    /**
     * Marks the start of a track in the file.
     */
    private static final String TRACK_START = "T";

    private final Context context;
    /**
     * Exists only while a recording runs; start overwrites it and stop deletes it.
     */
    private final File file;
    private final CopyOnWriteArrayList<RecordManagerListener> listeners = new CopyOnWriteArrayList<>();
    /** The recording; null when none runs. */
    private Route route = null;
    private LocationService service = null;
    private boolean detectedBackgroundProblem = false;
    /**
     * elapsedRealtime when the app went to the background; -1 while it is in front.
     */
    private long inactiveSince = -1;
    /**
     * elapsedRealtime of the last accepted fix; -1 before any.
     */
    private long lastFixTime = -1;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A recording stopped before the connection arrived gets no listener.
            if (route == null || !(binder instanceof LocationServiceBinder)) return;
            service = ((LocationServiceBinder) binder).getService();
            service.addLocationListener(RecordManager.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system dropped the connection; stop then skips the service calls.
            service = null;
        }
    };

    public RecordManager(Context context) {
        this.context = context.getApplicationContext();
        this.file = new File(this.context.getFilesDir(), "recording.txt");
        // stop deletes the file, so one still here belongs to a recording the process did not
        // finish.
        if (file.exists()) {
            route = readRecording();
            if (route != null) {
                // Kept until applicationDidBecomeActive can tell a listener.
                detectedBackgroundProblem = true;
                // A new track, so the gap is not joined to the points before it.
                startTrack();
                connect();
            }
        }
    }

    public void addListener(RecordManagerListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(RecordManagerListener listener) {
        listeners.remove(listener);
    }

    public boolean isRecording() {
        return route != null;
    }

    /** The recording, null when none runs. */
    public Route getRoute() {
        return route;
    }

    /** A copy of the tracks recorded so far (none when no recording runs). */
    public RouteTracks getTracks() {
        // A copy, so the caller cannot change the recording's tracks.
        return route == null ? new RouteTracks() : new RouteTracks(route.getTracks());
    }

    public void start() {
        // A second start while recording is ignored.
        if (route != null) return;
        route = new Route();
        route.setCreationDate(new Date());
        // append false overwrites any old file; the first line is the creation time in
        // milliseconds.
        write(route.getCreationDate().getTime() + "\n", false);
        startTrack();
        connect();
        notifyUpdate();
    }

    /** Ends the recording; returns the saved route, or null when it had no point or saving failed. */
    public Route stop() {
        if (route == null) return null;
        Route recorded = route;
        // Cleared first, so fixes that still arrive are dropped by onLocationChanged.
        route = null;
        if (service != null) {
            service.removeLocationListener(this);
            // The service leaves the foreground and stops itself, ending once no client is bound.
            service.stopRecordingForeground();
        }
        service = null;
        context.unbindService(connection);
        // Deleted before saving, so in every outcome the next construction does not resume this
        // recording.
        file.delete();
        // Tracks opened on a resume that got no point are removed before saving.
        recorded.getTracks().getTracks().removeIf(track -> track.getTrackPoints().isEmpty());
        boolean saved = false;
        if (recorded.getTracks().containsNonEmptyTracks()) {
            // The title holds the creation date (medium) and time (short) in the device's locale.
            recorded.setTitle(context.getString(R.string.record_title, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(recorded.getCreationDate())));
            recorded.setMetadataTrackInfo();
            RouteCache cache = new RouteCache(context);
            try {
                cache.setCurrentFolder(TopoGPSApp.getInstance(context).getCurrentFolder().routeFolderLID);
                saved = cache.saveItem(recorded);
            } finally {
                cache.close();
            }
        }
        notifyUpdate();
        return saved ? recorded : null;
    }

    /** Tells the listeners now of a background problem found while the app was away. */
    public void applicationDidBecomeActive() {
        // The gap counts from the later of going inactive and the last fix. Inactive at 0 min,
        // last fix at 2 min, active again at 15 min gives 13 min, over the 10 min limit.
        if (route != null && inactiveSince >= 0 && SystemClock.elapsedRealtime() - Math.max(inactiveSince, lastFixTime) > BACKGROUND_GAP_IN_MS) {
            detectedBackgroundProblem = true;
        }
        inactiveSince = -1;
        // With no listener yet, the flag is kept for a later call.
        if (detectedBackgroundProblem && route != null && !listeners.isEmpty()) {
            detectedBackgroundProblem = false;
            for (RecordManagerListener listener : listeners) {
                listener.didDetectBackgroundRecordingProblem();
            }
        }
    }

    public void applicationDidBecomeInActive() {
        inactiveSince = SystemClock.elapsedRealtime();
    }

    @Override
    public void onLocationChanged(ExtendedLocation extendedLocation) {
        Location location = extendedLocation.getLocation();
        // Fixes without an accuracy are accepted; one of 60 m is dropped.
        if (route == null || (location.hasAccuracy() && location.getAccuracy() > MAX_ACCURACY_IN_METERS)) return;
        lastFixTime = SystemClock.elapsedRealtime();
        RouteItem item = new RouteItem(location.getLatitude(), location.getLongitude());
        if (extendedLocation.hasAltitudeAboveMeanSeaLevel()) item.setAltitude(extendedLocation.getAltitudeAboveMeanSeaLevel());
        if (location.hasSpeed()) item.setSpeed(location.getSpeed());
        item.setTimeStamp(new Date(location.getTime()));
        route.getTracks().addTrackPoint(item);
        // Five fields separated by single spaces, the form readRecording splits; Locale.ROOT keeps
        // the numbers free of locale formatting.
        write(String.format(Locale.ROOT, "%s %s %s %s %d\n", item.getLat(), item.getLon(), item.getAltitude(), item.getSpeed(), location.getTime()), true);
        notifyUpdate();
    }

    private void startTrack() {
        route.getTracks().startTrack();
        write(TRACK_START + "\n", true);
    }

    private void connect() {
        Intent intent = new Intent(context, LocationService.class);
        try {
            // Starting in the foreground can be refused while the app is in the background;
            // binding still goes ahead so fixes come in.
            ContextCompat.startForegroundService(context, intent);
        } catch (IllegalStateException e) {
            TL.v(this, "Recording service not started in the foreground: " + e);
        }
        // BIND_AUTO_CREATE creates the service if needed; the connection then adds this object as
        // its listener.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void notifyUpdate() {
        for (RecordManagerListener listener : listeners) {
            listener.recordManagerDidUpdate(this);
        }
    }

    private void write(String text, boolean append) {
        // The file is opened per line, so each point is written out by the time write returns. On
        // failure the line is lost from the file, but the point stays in memory.
        try (Writer writer = new FileWriter(file, append)) {
            writer.write(text);
        } catch (IOException e) {
            TL.v(this, "Recording not written: " + e);
        }
    }

    /** The file: the start time (ms), then per track a line T and its points "lat lon altitude speed time". */
    private Route readRecording() {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            Route recording = new Route();
            // A missing first line throws, which the outer catch handles like an unreadable file.
            recording.setCreationDate(new Date(Long.parseLong(reader.readLine().trim())));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] values = line.trim().split(" ");
                if (values[0].equals(TRACK_START)) {
                    recording.getTracks().startTrack();
                } else if (values.length == 5) {
                    try {
                        RouteItem item = new RouteItem(Double.parseDouble(values[0]), Double.parseDouble(values[1]));
                        item.setAltitude(Double.parseDouble(values[2]));
                        item.setSpeed(Double.parseDouble(values[3]));
                        item.setTimeStamp(new Date(Long.parseLong(values[4])));
                        recording.getTracks().addTrackPoint(item);
                    } catch (NumberFormatException e) {
                        // a line the ending of the process cut off
                    }
                }
            }
            return recording;
        } catch (IOException | RuntimeException e) {
            TL.v(this, "Recording not readable: " + e);
            // Deleted so the next construction does not try the broken file again.
            file.delete();
            return null;
        }
    }
}
