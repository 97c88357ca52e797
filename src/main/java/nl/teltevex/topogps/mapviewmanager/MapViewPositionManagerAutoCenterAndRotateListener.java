/*
 * Callbacks that receive the new value each time either mode is switched on or off.
 */
package nl.teltevex.topogps.mapviewmanager;

/** Told when the position manager switches following (auto-centre) or rotating with the heading. */
public interface MapViewPositionManagerAutoCenterAndRotateListener {
    void mapViewManagerDidSetAutoCenterOnLocation(boolean autoCenterOnLocation);

    void mapViewManagerDidSetAutoRotateToDirection(boolean autoRotateToDirection);
}
