/*
 * Describes one tiled map layer: its layer and projection parameters, purchase-level settings,
 * tile versions and a set of sub-maps keyed by MapID. The tile-addressing methods map requested
 * levels and map X/Y straight onto tile level, column and row, and the server URL and local file
 * path methods return empty strings, so a map that loads tiles overrides them. Tile levels grow
 * coarser as the number rises: a parent tile sits one level up with half the column and row. The
 * sub-map lookups turn DB coordinates into cells at payPerTileBaseLevel and ask each BoughtTable
 * whether that cell is fully switched on.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.SecretKey;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.mapinfo.legend.Legend;
import nl.teltevex.topogps.mapinfo.legend.TopographicLegend;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorType;
import nl.teltevex.topogps.tools.Ordering;
import nl.teltevex.topogps.tools.functional.FList;

public class BaseMap extends BaseMapDescription {

    // developer settings
    public int pathTileModus = 0;
    public int mapScaleFactor = 1;
    public float meanTileSizeInMB = 0f;
    public boolean hasTileUpdateInformation = true;

    public int mostRecentTileVersion = 1;
    /**
     * No older tile versions are listed by default; only mostRecentTileVersion applies.
     */
    public int[] olderTileVersions = new int[]{};

    protected boolean autoRotateToNorth = false;
    public boolean getAutoRotateToNorth() {
        return autoRotateToNorth;
    }

    public int payPerTileBaseLevel;
    public int maxPayPerTileLevel;
    public int maxPurchaseLayerLevel;
    public int subMapRegionTableLevel;
    public int maxCoveredUnboughtLevel;

    public Ordering getCachePopulateLevelOrdering() { return Ordering.DESCENDING; }

    private final MapLayerParameters layerParameters;
    public final MapLayerParameters getLayerParameters() {
        return layerParameters;
    }

    private final MapLayerProjectionParameters projectionParameters;
    public final MapLayerProjectionParameters getProjectionParameters() {
        return projectionParameters;
    }

    /**
     * Returns a new list, so callers cannot change the registered IDs through it.
     */
    public final ArrayList<MapID> getSubMapIDs() {
        return new ArrayList<>(subMapIDs);
    }
    public final HashMap<MapID,BaseMapDescription> getSubMaps() {
        return new HashMap<>(subMaps);
    }
    /**
     * The ID list and the map are kept in step here; adding the same MapID twice appends a second
     * list entry while the map entry is just replaced.
     */
    public final void addSubMap(BaseMapDescription nextSubMap) {
        subMapIDs.add(nextSubMap.getMapID());
        subMaps.put(nextSubMap.getMapID(), nextSubMap);
    }
    public final boolean hasSubMaps() {
        return subMapIDs.size() > 0;
    }
    private final HashMap<MapID, BaseMapDescription> subMaps = new HashMap<>();
    private final ArrayList<MapID> subMapIDs = new ArrayList<>();


    public BaseMap(MapParameters parameters,
                   MapLayerParameters layerParameters,
                   MapLayerProjectionParameters projectionParameters) {
        super(parameters);
        this.layerParameters = layerParameters;
        this.projectionParameters = projectionParameters;
    }


    // Tile paths & information
    public int tileLevel(int requestedLevel) {
        // By default the requested level is used unchanged as the tile level, as is the scale
        // below.
        return requestedLevel;
    }

    public int mapScale(int requestedLevel) {
        return requestedLevel;
    }

    public int tileCol(int requestedLevel, int mapX, int mapY) {
        return mapX;
    }

    public int tileRow(int requestedLevel, int mapX, int mapY) {
        return mapY;
    }

    public int mapX(int requestedLevel, int tileCol, int tileRow) {
        return tileCol;
    }

    public int mapY(int requestedLevel, int tileCol, int tileRow) {
        return tileRow;
    }

    public String serverURL(int tileCol, int tileRow, int tileLevel, int tileVersion) {
        return "";
    }

    /**
     * The withE flag is ignored here and the call goes to the four-argument form.
     */
    public String serverURL(int tileCol, int tileRow, int tileLevel, int tileVersion, boolean withE) {return serverURL(tileCol, tileRow, tileLevel, tileVersion);}

    //Cache & bundle
    public String getTileFolder() {
        return tileFolder;
    }
    protected String tileFolder;

    protected SecretKey secretKeyForSavingDownloads;
    public SecretKey getSecretKeyForDisplayingTiles() {
        return secretKeyForDisplayingTiles;
    }
    protected SecretKey secretKeyForDisplayingTiles;
    public SecretKey getSecretKeyForSavingDownloads() {
        return secretKeyForSavingDownloads;
    }

    public String localTileFileDirectory(int tileCol, int tileRow, int tileLevel, int tileVersion) {
        return "";
    }
    public String localTileFileName(int tileCol, int tileRow, int tileLevel, int tileVersion) {
        return "";
    }

    public Integer getMaxCacheDownloadLevel() {
        // No cache download level is set by default.
        return null;
    }

    public FList<TileLevelScaleFactor> getTileLevelScaleFactors() {
        return null;
    }

    public int minFreelyAccesibleLevel;

    // Tools

    public Tile parentTileOfTile(Tile tile) {
        // Integer division halves column and row, e.g. col 5, row 3, level 2 gives col 2, row 1,
        // level 3; negative indices truncate toward zero, so -1 becomes 0.
        return new Tile(tile.getCol() / 2, tile.getRow() / 2, tile.getLevel() + 1, tile.getVersion(), this);
    }
    public Tile superTileOfTile(Tile tile, int superTileLevel) {
        // Expects superTileLevel not below the tile's level; the shift gives 2^difference, e.g.
        // col 13, row 6 at level 1 raised to level 3 divides by 4 to give col 3, row 1.
        int differenceInLevels = superTileLevel - tile.getLevel();
        int factor = 1 << differenceInLevels;
        int col = tile.getCol() / factor;
        int row = tile.getRow() / factor;
        return new Tile(col, row, superTileLevel, tile.getVersion(), this);
    }
    public Point positionOfTileInLargeTile(Tile smallTile, Tile largeTile) {
        int differenceInLevels = largeTile.getLevel() - smallTile.getLevel();
        int factor = 1 << differenceInLevels;
        // Offsets of the small tile inside the large one, counted in small tiles, then scaled to
        // pixels of the large tile at full tile size; e.g. small col 5, row 6 at level 0 in large
        // col 1, row 1 at level 2 gives factor 4, left 1, top 2, and with 256-pixel tiles x 64, y
        // 128.
        float top = smallTile.getRow() - (largeTile.getRow() * factor);
        float left = smallTile.getCol() - (largeTile.getCol() * factor);
        float height = getLayerParameters().tileHeight;
        float width = getLayerParameters().tileWidth;
        int x = Math.round(left * (width / factor));
        int y = Math.round(top * (height / factor));
        return new Point(x, y);
    }



    public int maxResizeLevel(int level) {
         // At most two levels above the given one, capped at the top level, e.g. level 5 with 7
         // levels gives min(7, 6) = 6.
         return Math.min(level + 2, getLayerParameters().numberOfZoomLevels - 1);
     }




    public boolean hasFreeUpdates() { return true; }

    public boolean doesContainMapID(MapID mapID) {
        // The own ID is compared with ==, while sub-map IDs are matched through the list's
        // equals-based contains.
        if (mapID == this.getMapID()) return true;
        if (subMapIDs.contains(mapID)) return true;
        return false;
    }

    public String getCopyright(DBRect visibleMapRectInDB, int mapLevel, HashMap<MapID,BoughtTable> boughtTables, boolean includeAllMapCopyrights) {
        return getCopyright(mapLevel, includeAllMapCopyrights);
    }

    public ArrayList<BaseMapDescription> subMapsInRect(DBRect rectInDB, HashMap<MapID, BoughtTable> boughtTables) {
        ArrayList<BaseMapDescription> response = new ArrayList<>();
        if (rectInDB == null) return response;
        if (boughtTables == null) return response;
        // Only the center and four corners are tested, so a bought cell lying inside the rectangle
        // but under none of these points does not count.
        ArrayList<DBPoint> testPoints = new ArrayList<>();
        testPoints.add(rectInDB.getCenter());
        testPoints.add(rectInDB.getTopLeft());
        testPoints.add(rectInDB.getTopRight());
        testPoints.add(rectInDB.getBottomLeft());
        testPoints.add(rectInDB.getBottomRight());
        // One pay-per-tile cell spans 2^payPerTileBaseLevel tiles, e.g. base level 3 with
        // 256-pixel tiles is 2048 DB units wide, so x 5000 falls in column 2.
        int tileSize = 1 << payPerTileBaseLevel;
        for (MapID mapID : boughtTables.keySet()) {
            BoughtTable boughtTable = boughtTables.get(mapID);
            if (boughtTable == null) continue;
            for (DBPoint testPoint : testPoints) {
                int colNr = (int) Math.floor(testPoint.x / (tileSize * getLayerParameters().tileWidth));
                int rowNr = (int) Math.floor(testPoint.y / (tileSize * getLayerParameters().tileHeight));
                if (boughtTable.isFullySwitchedOn(colNr, rowNr, payPerTileBaseLevel)) {
                    // Tables whose MapID was never added through addSubMap yield nothing.
                    BaseMapDescription subMap = subMaps.get(mapID);
                    if (subMap != null) {
                        response.add(subMap);
                        // Stops after the first matching point so a sub-map is added once per
                        // table.
                        break;
                    }
                }
            }
        }
        return response;
    }

    public ArrayList<BaseMapDescription> subMapsForPoint(DBPoint testPoint, HashMap<MapID, BoughtTable> boughtTables) {
        ArrayList<BaseMapDescription> response = new ArrayList<>();
        if (testPoint == null) return response;
        if (boughtTables == null) return response;
        int tileSize = 1 << payPerTileBaseLevel;
        for (MapID mapID : boughtTables.keySet()) {
            BoughtTable boughtTable = boughtTables.get(mapID);
            if (boughtTable == null) continue;
            int colNr = (int) Math.floor(testPoint.x / (tileSize * layerParameters.tileWidth));
            int rowNr = (int) Math.floor(testPoint.y / (tileSize * layerParameters.tileHeight));
            // The same cell test as subMapsInRect, but for one point, so each table is checked
            // once.
            if (boughtTable.isFullySwitchedOn(colNr, rowNr, payPerTileBaseLevel)) {
                BaseMapDescription subMap = subMaps.get(mapID);
                if (subMap != null) {
                    response.add(subMap);
                }
            }
        }
        return response;
    }

    /** Returns all tiles overlapping the rectInDB while using the edges of the tiles as boundaries. */
    public FList<Tile> tilesInXYRect(DBRect rectInDB, int level) {
        int factor = 1 << level;
        int tileWidth = factor * getLayerParameters().tileWidth;
        int tileHeight = factor * getLayerParameters().tileHeight;
        FList<Tile> response = new FList<Tile>();
        // Each tile spans 2^level tile sizes; e.g. at level 1 with 256-pixel tiles a tile is 512
        // units, so left 100 and right 1100 give columns 0 to 2, and a right edge exactly on a
        // boundary also takes the next tile. Tiles are built with a null version.
        int fromTileCol = (int) Math.floor(rectInDB.left / tileWidth);
        int toTileCol = (int) Math.floor(rectInDB.right / tileWidth);
        int fromTileRow = (int) Math.floor(rectInDB.top / tileHeight);
        int toTileRow = (int) Math.floor(rectInDB.bottom / tileHeight);
        for (int col = fromTileCol; col <= toTileCol; col++) {
            for (int row = fromTileRow; row <= toTileRow; row++) {
                response.add(new Tile(col, row, level, null, this));
            }
        }
        return response;
    }

    /** The legend at the level; null for a map without one. The flavour's default map has the plain topographic one. */
    public Legend getLegend(int level) {
        // A new TopographicLegend is built on each call, and the ID is compared with ==.
        return getMapID() == App.getDefaultMapID() ? new TopographicLegend() : null;
    }

    public RouteCalculatorType getPreferredRouteCalculatorType() {
        return RouteCalculatorType.GRAPHHOPPER;
    }
}
