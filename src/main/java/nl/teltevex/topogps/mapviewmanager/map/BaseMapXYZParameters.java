/*
 * Holds the settings of an XYZ-style tiled map and turns them into MapLayerParameters and
 * MapLayerProjectionParameters. The zoom-level count comes from the scale range, and the
 * bottom-level grid and offsets are the top-level values times 2^(levels - 1).
 * getProjectionParameters calls getLayerParameters for the tile size, so both results share the
 * same tileWidthAndHeight times tileScaleFactor.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

public class BaseMapXYZParameters {

    public int scaleOfBottomZoomLevel = 0;
    public int scaleOfTopZoomLevel = 0;
    public int xOffsetTopLevel = 0;
    public int yOffsetTopLevel = 0;
    public int numberOfTopLevelCols = 1;
    public int numberOfTopLevelRows = 1;
    public int getNumberOfZoomLevels() {
        // The absolute difference makes the order of the two scales irrelevant, e.g. scales 18 and
        // 8 give 11 levels.
        return Math.abs(scaleOfTopZoomLevel - scaleOfBottomZoomLevel) + 1;
    }

    // The meter distance a pixel represents at the lowest zoom level
    public double pixelInMeterBottomLevel = 1.0;
    // The actual scale difference of the tiles, is 1.0 for 256 x 256 pixel tiles
    public double tileScaleFactor = 1.0;
    public double tileWidthAndHeight = 256;

    public MapLayerParameters getLayerParameters() {

        MapLayerParameters.InitialParameters layerParameters = new MapLayerParameters.InitialParameters();
        // Tiles are square; e.g. 256 with a scale factor of 2 gives 512 pixels.
        layerParameters.tileWidth = (int) Math.round(tileWidthAndHeight * tileScaleFactor);
        layerParameters.tileHeight = (int) Math.round(tileWidthAndHeight * tileScaleFactor);
        layerParameters.numberOfZoomLevels = getNumberOfZoomLevels();
        // Each level down doubles the grid, e.g. 11 levels give factor 1024, so one top-level
        // column becomes 1024 base columns.
        int factor = 1 << (getNumberOfZoomLevels() - 1);
        layerParameters.numberOfBaseLevelCols = numberOfTopLevelCols * factor;
        layerParameters.numberOfBaseLevelRows = numberOfTopLevelRows * factor;
        layerParameters.maximumZoomScale = maximumZoomScale;
        // With 3 levels this is 2^-3.5, about 0.088.
        layerParameters.minimumZoomScale = Math.pow(2.0, - (0.5 + getNumberOfZoomLevels()));
        return new MapLayerParameters(layerParameters);
    }

    public double maximumZoomScale = 1.0;
    public DBPoint coordinatesOfTopLeftCorner = new DBPoint(0.0, 0.0);
    public ProjectionID projectionID = ProjectionID.WEBMERCATOR;

    public MapLayerProjectionParameters getProjectionParameters() {
        // Dividing by the scale factor keeps ground distance per tile fixed, e.g. 1.0 meter with
        // factor 2 gives 0.5 per pixel.
        double pixelInDB = pixelInMeterBottomLevel / tileScaleFactor;
        int factor = 1 << (getNumberOfZoomLevels() - 1);
        int xOffsetBottomLevel = xOffsetTopLevel * factor;
        int yOffsetBottomLevel = yOffsetTopLevel * factor;
        MapLayerParameters layerParameters = getLayerParameters();
        // The origin moves right by the x offset and down, meaning y decreases, by the y offset,
        // counted in bottom-level tiles; e.g. x offset 1 with factor 4, 256-pixel tiles and 0.5
        // per pixel adds 512.
        return new MapLayerProjectionParameters(projectionID,
                coordinatesOfTopLeftCorner.x + (double) xOffsetBottomLevel * layerParameters.tileWidth * pixelInDB,
                coordinatesOfTopLeftCorner.y - (double) yOffsetBottomLevel * layerParameters.tileHeight * pixelInDB,
                xOffsetBottomLevel, yOffsetBottomLevel, pixelInDB);
    }


}
