package com.qozix.tileview.detail;

/**
 * Stand-in for a detail level of the tile-view library the map code was built on (that library
 * is not served; written from the app's calls). A level is one zoom level of map tiles, shown
 * from its scale downwards until the next level's scale takes over.
 */
public class DetailLevel {

    private final float scale;
    private final int zoomLevel;

    public DetailLevel(float scale, int zoomLevel) {
        this.scale = scale;
        this.zoomLevel = zoomLevel;
    }

    public float getScale() { return scale; }

    public int getZoomLevel() { return zoomLevel; }
}
