/*
 * Keeps one instance per application context, registers a default-network callback in its
 * constructor, and relays each change to listeners on the main thread. onAvailable always reports
 * connected, while onLost reads the active network again, since another network may still be up.
 */
package nl.teltevex.topogps.tools.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** The device's connectivity, one instance per application, telling listeners when it changes. */
public class NetworkConnection {

    private static NetworkConnection instance;

    private final Context context;
    private final ConnectivityManager connectivityManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<NetworkConnectionListener> listeners = new ArrayList<>();

    public static synchronized NetworkConnection getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new instance is made only on the first call, or when the application context differs
        // from the cached instance's.
        if (instance == null || instance.context != appContext) {
            instance = new NetworkConnection(appContext);
        }
        return instance;
    }

    private NetworkConnection(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Network callbacks arrive on a ConnectivityManager thread; posting moves the
                // notification onto the main looper.
                mainHandler.post(() -> notifyListeners(true));
            }

            @Override
            public void onLost(Network network) {
                mainHandler.post(() -> notifyListeners(hasInternetConnection()));
            }
        });
    }

    public boolean hasInternetConnection() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void addNetworkConnectionListener(NetworkConnectionListener listener) {
        // Adding the same listener twice has no effect, so each listener is told once per change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeNetworkConnectionListener(NetworkConnectionListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(boolean connected) {
        // Iterating over a copy lets a listener add or remove listeners while it is being
        // notified.
        for (NetworkConnectionListener listener : new ArrayList<>(listeners)) {
            listener.didChangeNetworkConnection(connected);
        }
    }
}
