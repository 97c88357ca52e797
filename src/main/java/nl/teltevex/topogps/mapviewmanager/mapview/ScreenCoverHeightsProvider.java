/*
 * Reports, in pixels, how far overlays reach into the screen from its top, bottom, left and right
 * edges, one method per edge.
 */
package nl.teltevex.topogps.mapviewmanager.mapview;

/**
 * Tells the map view how many pixels the screen's overlays cover along each edge, so map content
 * can be kept in the uncovered part.
 */
public interface ScreenCoverHeightsProvider {
    int getScreenTopCoverHeightInPixels();
    int getScreenBottomCoverHeightInPixels();
    int getScreenLeftCoverHeighInPixels();
    int getScreenRightCoverHeightInPixels();
}
