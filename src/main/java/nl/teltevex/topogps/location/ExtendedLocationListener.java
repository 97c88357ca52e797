/*
 * Callback through which a LocationServiceConnector passes fixes to registered listeners such as
 * PositionActivity.
 */
package nl.teltevex.topogps.location;

/** Receives each new position fix. */
public interface ExtendedLocationListener {
    void onLocationChanged(ExtendedLocation location);
}
