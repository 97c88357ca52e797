/*
 * An immutable copy of a mutable InitialParameters, which callers fill field by field and then
 * pass in. Later changes to that holder do not reach this object.
 */
package nl.teltevex.topogps.mapviewmanager.map;

/**
 * Tile layout of a map layer. Level 0 is the most detailed level; the base-level cols and rows
 * count its tiles, so the frame is the whole map in level-0 pixels.
 */
public class MapLayerParameters {

    public final int tileWidth, tileHeight, numberOfZoomLevels;
    public final int numberOfBaseLevelCols, numberOfBaseLevelRows;
    public final double maximumZoomScale, minimumZoomScale;

    public MapLayerParameters(InitialParameters parameters) {
        tileWidth = parameters.tileWidth;
        tileHeight = parameters.tileHeight;
        numberOfZoomLevels = parameters.numberOfZoomLevels;
        numberOfBaseLevelCols = parameters.numberOfBaseLevelCols;
        numberOfBaseLevelRows = parameters.numberOfBaseLevelRows;
        maximumZoomScale = parameters.maximumZoomScale;
        minimumZoomScale = parameters.minimumZoomScale;
    }

    public int getFrameWidth() {
        // For example, 8 base-level cols of 256-pixel tiles give a frame 2048 pixels wide.
        return numberOfBaseLevelCols * tileWidth;
    }

    public int getFrameHeight() {
        return numberOfBaseLevelRows * tileHeight;
    }

    /**
     * A mutable holder whose fields stay 0 until set; its values are copied when a
     * MapLayerParameters is constructed.
     */
    public static class InitialParameters {
        public int tileWidth, tileHeight, numberOfZoomLevels, numberOfBaseLevelCols, numberOfBaseLevelRows;
        public double maximumZoomScale, minimumZoomScale;
    }
}
