/*
 * Packs a list of route-server summaries and a starting index into an intent, and unpacks them
 * from intent extras or saved state. startWithUID covers the case where only a uid is known: it
 * fetches the metadata on a background thread and launches the details screen from the main
 * thread. TopoRouteDetailsPager saves its state under the same two keys, so createFromBundle
 * restores both a fresh launch and a recreated screen.
 */
package nl.teltevex.topogps.route.routeimport.toporoutedetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import nl.teltevex.topogps.route.routeimport.TopoRouteMetaData;

/**
 * What TopoRouteDetailsActivity shows: routes of the route server and the index of the one shown
 * first. Written to intents and saved state under KEY_INDEX and KEY_ROUTES.
 */
public class TopoRouteDetailsActivityParameters {

    static final String KEY_INDEX = "topoRouteDetailsIndex";
    static final String KEY_ROUTES = "topoRouteDetailsRoutes";

    private final int initialIndex;
    private final ArrayList<TopoRouteMetaData> routes;

    public TopoRouteDetailsActivityParameters(int initialIndex, ArrayList<TopoRouteMetaData> routes) {
        this.initialIndex = initialIndex;
        this.routes = routes;
    }

    public int getInitialIndex() {
        return initialIndex;
    }

    public ArrayList<TopoRouteMetaData> getRoutes() {
        return routes;
    }

    /** Null when the bundle holds no routes. */
    public static TopoRouteDetailsActivityParameters createFromBundle(Bundle bundle) {
        if (bundle == null) return null;
        // The bundle needs the class loader that knows TopoRouteMetaData before the parcelable
        // list can be unmarshalled.
        bundle.setClassLoader(TopoRouteMetaData.class.getClassLoader());
        ArrayList<TopoRouteMetaData> routes = bundle.getParcelableArrayList(KEY_ROUTES);
        if (routes == null) return null;
        // A missing index defaults to 0, the first route.
        return new TopoRouteDetailsActivityParameters(bundle.getInt(KEY_INDEX, 0), routes);
    }

    public static TopoRouteDetailsActivityParameters createFromIntent(Intent intent) {
        return intent == null ? null : createFromBundle(intent.getExtras());
    }

    public static void start(Activity activity, int initialIndex, ArrayList<TopoRouteMetaData> routes) {
        Intent intent = new Intent(activity, TopoRouteDetailsActivity.class);
        intent.putExtra(KEY_INDEX, initialIndex);
        intent.putParcelableArrayListExtra(KEY_ROUTES, routes);
        activity.startActivity(intent);
    }

    /**
     * Opens the route with this uid: its metadata is read from the route server off the main
     * thread, then the screen starts (with the uid alone when the metadata cannot be read).
     */
    public static void startWithUID(Activity activity, int uid) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The network read blocks, so it runs on its own thread. The result is posted through a
        // handler on the main looper, so start runs on the main thread.
        new Thread(() -> {
            TopoRouteMetaData metaData;
            try {
                metaData = TopoRouteMetaData.load(uid);
            } catch (Exception e) {
                metaData = new TopoRouteMetaData(uid);
            }
            ArrayList<TopoRouteMetaData> routes = new ArrayList<>();
            routes.add(metaData);
            mainHandler.post(() -> {
                // The screen is not started if the calling activity is finishing or already
                // destroyed by the time the load completes.
                if (!activity.isFinishing() && !activity.isDestroyed()) start(activity, 0, routes);
            });
        }, "route-metadata").start();
    }
}
