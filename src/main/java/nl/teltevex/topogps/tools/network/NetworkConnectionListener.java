package nl.teltevex.topogps.tools.network;

public interface NetworkConnectionListener {
    /** Called on the main thread when the device gains or loses its network connection. */
    void didChangeNetworkConnection(boolean hasInternetConnection);
}
