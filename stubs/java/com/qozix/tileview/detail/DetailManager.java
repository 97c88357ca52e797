package com.qozix.tileview.detail;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Stand-in for the detail manager of the tile-view library the map code was built on (that
 * library is not served; written from the app's calls). It holds the display scale, the visible
 * area (viewport) in map pixels at that scale, the detail levels and the current one, and the
 * offsets (map pixels at scale 1) that large maps subtract to keep view coordinates small.
 */
public class DetailManager {

    private final ArrayList<DetailLevel> detailLevels = new ArrayList<>();
    private final Rect viewport = new Rect();
    private final double levelScaleFactor;
    private double scale = 1.0;
    private DetailLevel currentDetailLevel;
    private int horizontalOffset;
    private int verticalOffset;

    /**
     * levelScaleFactor is the display scale at which a level of scale 1 shows its tiles pixel for
     * pixel (the screen density for most maps).
     */
    public DetailManager(double levelScaleFactor) {
        this.levelScaleFactor = levelScaleFactor;
    }

    public void addDetailLevel(DetailLevel detailLevel) {
        detailLevels.add(detailLevel);
        updateCurrentDetailLevel();
    }

    public double getScale() { return scale; }

    /** Returns true when the current detail level changed with the scale. */
    public boolean setScale(double scale) {
        this.scale = scale;
        DetailLevel previous = currentDetailLevel;
        updateCurrentDetailLevel();
        return previous != currentDetailLevel;
    }

    public DetailLevel getCurrentDetailLevel() { return currentDetailLevel; }

    /**
     * The current level is the one with the smallest scale that still reaches the display scale,
     * so its tiles are never enlarged; past the most detailed level, that level. Example with
     * levels at 1, 0.5 and 0.25 and factor 1: scale 0.3 takes the 0.5 level, scale 2 the 1 level.
     */
    private void updateCurrentDetailLevel() {
        DetailLevel best = null;
        DetailLevel mostDetailed = null;
        for (DetailLevel level : detailLevels) {
            double levelScale = level.getScale() * levelScaleFactor;
            if (levelScale >= scale && (best == null || level.getScale() < best.getScale())) {
                best = level;
            }
            if (mostDetailed == null || level.getScale() > mostDetailed.getScale()) {
                mostDetailed = level;
            }
        }
        currentDetailLevel = best != null ? best : mostDetailed;
    }

    /** The visible area in map pixels at the current scale; the same Rect each time. */
    public Rect getViewport() { return viewport; }

    public void setViewport(int left, int top, int right, int bottom) {
        viewport.set(left, top, right, bottom);
    }

    public int getHorizontalOffset() { return horizontalOffset; }

    public int getVerticalOffset() { return verticalOffset; }

    public void setOffsets(int horizontalOffset, int verticalOffset) {
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }
}
