/*
 * Holds the projection, the meters-per-pixel size and the tile-grid origin of a map layer as
 * immutable public fields. The first two constructors take the origin as given, while the third
 * derives it from an InitialTopLeftRDParameters holder and the layer's tile size by snapping an
 * approximate top-left offset onto a coarse tile grid. The holder is mutable and must be filled in
 * before that constructor is called. Two instances are equal when every field matches.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/**
 * Projection parameters of a map layer, used for coordinate calculations.
 */
public class MapLayerProjectionParameters {

    public final ProjectionID projectionID;
    public final double pixelInMeter;
    public final int colX0, rowY0;
    public final double X0,Y0;

    /**
     * The origin column and row are fixed at 0, so X0 and Y0 are taken as the coordinates of tile
     * column 0 and row 0.
     */
    public MapLayerProjectionParameters(ProjectionID projectionID, double X0, double Y0, double pixelInMeter){
        this.projectionID = projectionID;
        this.X0 = X0;
        this.Y0 = Y0;
        this.pixelInMeter = pixelInMeter;
        this.colX0 = 0;
        this.rowY0 = 0;
    }

    /**
     * All six values are given by the caller; no consistency between X0, Y0 and colX0, rowY0 is
     * checked.
     */
    public MapLayerProjectionParameters(ProjectionID projectionID, double X0, double Y0, int colX0, int rowY0, double pixelInMeter){
        this.projectionID = projectionID;
        this.X0 = X0;
        this.Y0 = Y0;
        this.pixelInMeter = pixelInMeter;
        this.colX0 = colX0;
        this.rowY0 = rowY0;
    }

    // The top-left column and row are rounded to a multiple of 2^levelsOfDetail,
    // so that the tiles line up on every level of detail.
    public MapLayerProjectionParameters(InitialTopLeftRDParameters topLeftRDParameters, MapLayerParameters mapLayerParameters){
        this.projectionID = topLeftRDParameters.projectionID;
        // pixelInMeter must be assigned before the grid calculation below, which reads the field
        // rather than the holder.
        this.pixelInMeter = topLeftRDParameters.pixelInMeter;

        // An int shift, so only levelsOfDetail from 0 to 30 gives a positive power of two.
        double topLeftLevelOfDetailMultiplier = 1 << topLeftRDParameters.levelsOfDetail;
        // With levelsOfDetail 3, tileWidth 256 and 0.5 m per pixel, one block is 256 × 0.5 × 8 =
        // 1024 m; an x offset of -3000 gives floor(-2.93) = -3 blocks, so colX0 = -24 and X0 =
        // -3072, never right of the given x.
        colX0 = (int)(Math.floor(topLeftRDParameters.approximateTopLeftOffsetRD.x / (mapLayerParameters.tileWidth*pixelInMeter*topLeftLevelOfDetailMultiplier)) * topLeftLevelOfDetailMultiplier);
        // Y rounds with ceil instead, so Y0 is never below the given y: 3000 gives ceil(2.93) = 3
        // blocks, rowY0 = 24 and Y0 = 3072 for the same tile size.
        rowY0 = (int)(Math.ceil(topLeftRDParameters.approximateTopLeftOffsetRD.y / (mapLayerParameters.tileHeight*pixelInMeter*topLeftLevelOfDetailMultiplier)) * topLeftLevelOfDetailMultiplier);
        // X0 and Y0 are recomputed from the snapped column and row, so they are exact multiples of
        // a tile size and differ from the approximate offset.
        X0 = colX0 * mapLayerParameters.tileWidth * pixelInMeter;
        Y0 = rowY0 * mapLayerParameters.tileHeight * pixelInMeter;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof MapLayerProjectionParameters){
            MapLayerProjectionParameters pp = (MapLayerProjectionParameters)o;
            // All six fields must match, with projectionID compared by reference and the doubles
            // by exact ==.
            return pp.projectionID == this.projectionID &&
                    pp.X0 == this.X0 &&
                    pp.Y0 == this.Y0 &&
                    pp.pixelInMeter == this.pixelInMeter &&
                    pp.colX0 == this.colX0 &&
                    pp.rowY0 == this.rowY0;
        }else{
            return false;
        }
    }

    /**
     * Helper class for constructing a MapLayerProjectionParameters object.
     */
    public static class InitialTopLeftRDParameters{
        /** Number of levels of detail the top-left tile position is aligned to. */
        public int levelsOfDetail;
        /** Approximate top-left offset. */
        public DBPoint approximateTopLeftOffsetRD;
        public double pixelInMeter;
        /**
         * Callers that do not set a projection get WGS84.
         */
        public ProjectionID projectionID = ProjectionID.WGS84;

        /**
         * The offset starts at (0,0); levelsOfDetail and pixelInMeter start at zero and must be
         * set before the holder is passed to the derived-origin constructor.
         */
        public InitialTopLeftRDParameters(){
            approximateTopLeftOffsetRD = new DBPoint(0,0);
        }
    }
}
