package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary;

import android.content.res.AssetManager;

import java.io.File;
import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.MapTileInterface;

/**
 * Class to describe boundaries of tiles of maps in lon/lat coordinates.
 *
 * Boundary is closed from last to first point automatically.
 */

public class TileBoundary {

    /**
     * Indexed by zoom level. Each entry lists that level's boundaries in tile col/row units.
     */
    private ArrayList<ArrayList<Boundary>> allLevelBoundaries;
    private int numberOfZoomLevels = 0;

    public final MapID mapID;


    public TileBoundary(AssetManager assetMngr, MapID mapID) {
        this.mapID = mapID;

        // May exceed the number of loaded levels. Levels without boundaries accept every tile.
        this.numberOfZoomLevels = MapSelector.getMapWithID(mapID).getLayerParameters().numberOfZoomLevels;
        this.allLevelBoundaries = TileBoundaryLoader.load(assetMngr, mapID);

    }

    public TileBoundary(File tileBoundaryFile, MapID mapID){
        this.mapID = mapID;

        this.allLevelBoundaries = TileBoundaryLoader.load(tileBoundaryFile, mapID);

        this.numberOfZoomLevels = MapSelector.getMapWithID(mapID).getLayerParameters().numberOfZoomLevels;
    }


    /**
     * Tests whether the center of the given tile lies inside the map area.
     *
     * @return true if enclosed
     */
    public boolean containsTile(MapTileInterface tile){

        if (tile.getMapID() != this.mapID) {
            return false;
        }

        if (tile.getLevel() >= allLevelBoundaries.size() ){
            return true; // No detailed tile boundaries available at this zoom level, assume tile is valid
        }

        ArrayList<Boundary> boundaries = allLevelBoundaries.get(tile.getLevel());

        double c = tile.getCol();
        double r = tile.getRow();

        // Tile centre in col/row units: col 3, row 7 tests (3.5, 7.5).
        DBPoint tileCenterPoint = new DBPoint(c+0.5, r+0.5);

        for (Boundary boundary : boundaries){
            if (boundary.containsPoint(tileCenterPoint)){
                return true;
            }
        }

        return false;

    }

    public int totalNumberOfTilesInColRowRect( DBRect rect){
        int nTiles = 0;

        for (int currentLevel=0; currentLevel < numberOfZoomLevels; currentLevel++){

            nTiles += totalNumberOfTilesInColRowRectAtLevel(rect, currentLevel);
        }

        return nTiles;
    }


    public int totalNumberOfTilesInColRowRectAtLevel(DBRect rect, int zoomLevel){

        int intersectingNTiles = 0;
        int nTiles = 0;
        // Level 2 gives scale 4, so rect left 10 and right 21 span columns 2 to 6. The shift is
        // meaningful only for levels 0 to 30.
        int levelScale = (1<<zoomLevel);

        // First determine the total number of tiles in the rectangle region at this level.

        try {
            int minCol = (int) Math.floor(rect.left / levelScale);
            int maxCol =  (int) Math.ceil( rect.right / levelScale);
            int minRow = (int) Math.floor(rect.top / levelScale);
            int maxRow = (int) Math.ceil(rect.bottom / levelScale);

            DBRect colRowRect = new DBRect(minCol, minRow, maxCol, maxRow);

            // Zero when the rect spans no tiles. The modulo below then throws ArithmeticException,
            // and the catch returns 0.
            nTiles = (maxCol-minCol) * (maxRow-minRow);

            // Then determine number of intersections
            if (zoomLevel < allLevelBoundaries.size()){ // Only test when we have allLevelBoundaries for particular zoom level
                // Determine line-integrals of all boundary curves
                ArrayList<Boundary> levelBoundaries = allLevelBoundaries.get(zoomLevel);

                for (Boundary boundary : levelBoundaries){

                    intersectingNTiles += (int)Math.round(boundary.lineIntegrateInRect(colRowRect));
                }

                // Maps integrals in -nTiles..nTiles-1 onto 0..nTiles-1. With 12 tiles, -3 becomes
                // 9, while a fully covered rect giving 12 becomes 0, which is handled below.
                intersectingNTiles = (intersectingNTiles + nTiles)%nTiles;

                // Now for the special case that the tile rectangle lies completely in the boundaries of the map.
                // In this case, the line integral around the tile border will give 0, but the expected value is nTiles.

                if (intersectingNTiles == 0){

                    // Test a point near the top-left corner of the rect. If it is inside, all tiles are inside.

                    double centerAreaOffset = 0.25;

                    DBPoint centerPoint = new DBPoint(minCol+centerAreaOffset, minRow+centerAreaOffset);

                    for (Boundary boundary : levelBoundaries){

                        if (boundary.containsPoint(centerPoint)){
                            intersectingNTiles = nTiles;
                            break;
                        }

                    }


                }

                return intersectingNTiles;
            }

            return nTiles;

        } catch (Exception e){
            // Any failure counts as no tiles.
            return 0;
        }

    }


    public boolean hasBaseLevelBoundary(){
        // True only when level 0 holds at least one boundary.
        if (this.allLevelBoundaries.size() == 0) return false;
        if (this.allLevelBoundaries.get(0).size() > 0){
            return true;
        }
        return false;
    }
}
