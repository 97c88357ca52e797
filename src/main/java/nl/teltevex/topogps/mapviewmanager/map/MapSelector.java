/*
 * The static block builds one XYZMap per MapID into an EnumMap, then links the German region maps
 * into DE_TOPO and sets the purchase levels; getMapWithID only reads this map afterwards. Web
 * Mercator maps go through the first add. It derives the top-zoom tile offset and count from the
 * lat/lon box using the slippy-map formulas, and the metres per pixel from the bottom zoom. France
 * goes through the second add, which takes its grid values as given. Both end in put, which
 * applies the shared maximum zoom scale.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import java.util.EnumMap;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.misc.AppServer;

import static nl.teltevex.topogps.mapviewmanager.map.MapID.*;

/**
 * The catalogue of maps: every MapID is an XYZ tile map on the app's tile server, in web Mercator
 * but for France (Lambert 93), covering a lat/lon box from a top (least detailed) to a bottom (most
 * detailed) zoom. Map level 0 is the bottom zoom; col and row count from the map's top-left tile at
 * each level.
 */
public final class MapSelector {

    /**
     * Half the WGS84 equator's circumference in metres: the web Mercator extent from the centre to
     * each edge.
     */
    private static final double MAX = Math.PI * EllipsoidType.WGS84.a;
    private static final EnumMap<MapID, BaseMap> maps = new EnumMap<>(MapID.class);

    static {
        add(NL_TOPO, 50.75, 3.2, 53.7, 7.25, 7, 16, "© Kadaster");
        add(NL_TOPO_50, 50.75, 3.2, 53.7, 7.25, 7, 15, "© Kadaster");
        add(NL_TOPO_100, 50.75, 3.2, 53.7, 7.25, 7, 14, "© Kadaster");
        add(NL_AERIAL, 50.75, 3.2, 53.7, 7.25, 7, 17, "© Kadaster");
        add(OSM, -85.05, -180, 85.05, 180, 0, 17, "© OpenStreetMap contributors");
        add(NZ_TOPO, -47.4, 166.3, -34.3, 178.7, 6, 16, "© LINZ");
        add(NZ_AERIAL, -47.4, 166.3, -34.3, 178.7, 6, 17, "© LINZ");
        add(NZ_TOPO_ANTARTICA, -78.5, 160.0, -76.5, 170.0, 7, 15, "© LINZ");
        add(NZ_TOPO_ANTIPODES_ISLANDS, -49.75, 178.7, -49.6, 178.85, 9, 16, "© LINZ");
        add(NZ_TOPO_AUCKLAND_ISLANDS, -51.0, 165.8, -50.4, 166.4, 9, 16, "© LINZ");
        add(NZ_TOPO_BOUNTY_ISLANDS, -47.8, 179.0, -47.7, 179.1, 9, 16, "© LINZ");
        add(NZ_TOPO_CAMPBELL_ISLANDS, -52.65, 168.95, -52.45, 169.3, 9, 16, "© LINZ");
        add(NZ_TOPO_CHATHAM_ISLANDS, -44.4, -176.9, -43.6, -176.1, 9, 16, "© LINZ");
        add(NZ_TOPO_COOK_ISLANDS_EAST, -22.0, -160.0, -18.8, -157.3, 8, 16, "© LINZ");
        add(NZ_TOPO_COOK_ISLANDS_WEST, -13.5, -166.0, -8.9, -157.8, 8, 16, "© LINZ");
        add(NZ_TOPO_KERMADEC, -31.6, -179.0, -29.2, -177.8, 9, 16, "© LINZ");
        add(NZ_TOPO_NIUE, -19.2, -170.0, -18.9, -169.7, 9, 16, "© LINZ");
        add(NZ_TOPO_SNARES, -48.1, 166.5, -48.0, 166.7, 9, 16, "© LINZ");
        add(NZ_TOPO_TOKELAU, -9.5, -172.6, -8.5, -171.1, 9, 16, "© LINZ");
        // France lies on the Lambert-93 grid its for-sale table is written in: tiles of 4 km at the
        // pay-per-tile base level 3 (500 m at level 0), counted from the corner (0 m, 7680 km).
        add(FR_TOPO, 41.3, -5.2, 51.1, 9.6, 6, 16, "© IGN", ProjectionID.LAMBERT93, new DBPoint(0, 7_680_000), 500.0 / 256, 3, 4);
        add(BE_TOPO, 49.49, 2.54, 51.51, 6.41, 7, 16, "© NGI");
        add(DK_TOPO, 54.55, 8.0, 57.8, 15.2, 7, 16, "© SDFI");
        add(DK_AERIAL, 54.55, 8.0, 57.8, 15.2, 7, 17, "© SDFI");
        add(FI_TOPO, 59.7, 20.5, 70.1, 31.6, 6, 16, "© Maanmittauslaitos");
        add(NO_TOPO, 57.9, 4.5, 71.2, 31.2, 6, 16, "© Kartverket");
        add(UK_TOPO, 49.9, -8.2, 60.9, 1.8, 6, 16, "© Ordnance Survey");
        add(SE_TOPO, 55.3, 10.9, 69.1, 24.2, 6, 16, "© Lantmäteriet");
        add(DE_TOPO, 47.2, 5.8, 55.1, 15.1, 6, 16, "© BKG");
        add(DE_NW_TOPO, 50.3, 5.8, 52.6, 9.5, 7, 16, "© Geobasis NRW");
        add(DE_NS_TOPO, 51.3, 6.6, 53.9, 11.6, 7, 16, "© LGLN");
        add(DE_RP_TOPO, 48.9, 6.1, 50.95, 8.55, 7, 16, "© LVermGeo RLP");
        add(DE_BY_TOPO, 47.2, 8.9, 50.6, 13.9, 7, 16, "© LDBV Bayern");
        add(DE_TH_TOPO, 50.2, 9.85, 51.7, 12.7, 7, 16, "© TLBG");
        add(DE_BKG_TOPO, 47.2, 5.8, 55.1, 15.1, 6, 16, "© BKG");
        add(CH_TOPO, 45.8, 5.9, 47.9, 10.5, 7, 16, "© swisstopo");
        add(LU_TOPO, 49.44, 5.73, 50.19, 6.53, 8, 16, "© ACT");
        add(ES_TOPO, 35.9, -9.4, 43.8, 4.4, 6, 16, "© IGN España");
        add(AU_QLD_TOPO, -29.2, 137.9, -9.1, 153.6, 5, 15, "© State of Queensland");
        add(AU_NSW_TOPO, -37.6, 140.9, -28.1, 153.7, 5, 15, "© Spatial Services NSW");
        add(AU_NATMAP_250, -43.7, 112.9, -9.1, 153.7, 4, 13, "© Geoscience Australia");
        add(FO_TOPO, 61.3, -7.7, 62.5, -6.2, 8, 16, "© Umhvørvisstovan");
        add(EE_TOPO, 57.5, 21.7, 59.8, 28.3, 7, 16, "© Maa-amet");
        add(SK_TOPO, 47.7, 16.8, 49.7, 22.6, 7, 16, "© ÚGKK SR");
        add(SK_AERIAL, 47.7, 16.8, 49.7, 22.6, 7, 17, "© ÚGKK SR");
        add(SK_TOPO25, 47.7, 16.8, 49.7, 22.6, 7, 15, "© ÚGKK SR");
        add(SI_TOPO, 45.4, 13.3, 46.9, 16.7, 7, 16, "© GURS");
        add(AT_TOPO, 46.3, 9.5, 49.1, 17.2, 7, 16, "© BEV");
        add(US_TOPO, 24.4, -125.0, 49.5, -66.9, 4, 15, "© USGS");
        add(US_AERIAL, 24.4, -125.0, 49.5, -66.9, 4, 16, "© USGS");
        add(US_AERIAL_TOPO, 24.4, -125.0, 49.5, -66.9, 4, 16, "© USGS");
        add(CZ_TOPO, 48.5, 12.0, 51.1, 18.9, 7, 16, "© ČÚZK");
        add(JP_TOPO, 24.0, 122.9, 45.6, 146.0, 5, 16, "© GSI Japan");
        add(JP_AERIAL, 24.0, 122.9, 45.6, 146.0, 5, 17, "© GSI Japan");
        // This must run after every add, because it reads DE_TOPO and the region maps from the
        // EnumMap; touching MapSets here initialises that class.
        for (MapID subMapID : MapSets.regionSubMaps) {
            maps.get(DE_TOPO).addSubMap(maps.get(subMapID));
        }
        // This matches France's grid: 500 m × 2^3 = 4 km per tile. Top zoom 6 lies ten levels
        // above level 0, so a top tile is 500 m × 2^10 = 512 km, and the 3 × 4 top tiles span 1536
        // km by 2048 km from the corner.
        maps.get(FR_TOPO).payPerTileBaseLevel = 3; // tiles of 4 km are sold
        // The purchase layer draws nothing at zoom levels above 5.
        maps.get(FR_TOPO).maxPurchaseLayerLevel = 5;
        // The more detailed levels show only bought tiles (FR) or bought regions (DE).
        maps.get(FR_TOPO).minFreelyAccesibleLevel = 4;
        maps.get(DE_TOPO).minFreelyAccesibleLevel = 4;
    }

    private MapSelector() {
    }

    public static BaseMap getMapWithID(MapID mapID) {
        return maps.get(mapID);
    }

    private static void add(MapID mapID, double south, double west, double north, double east, int topZoom, int bottomZoom, String copyright) {
        BaseMapXYZParameters p = new BaseMapXYZParameters();
        p.scaleOfTopZoomLevel = topZoom;
        p.scaleOfBottomZoomLevel = bottomZoom;
        // The offsets count tiles from the web Mercator top-left corner at the top zoom; north
        // gives the first row because row numbers grow southward.
        p.xOffsetTopLevel = tileX(west, topZoom);
        p.yOffsetTopLevel = tileY(north, topZoom);
        // For NL at zoom 7, west 3.2 gives floor(183.2 / 360 × 128) = 65 and east 7.25 gives
        // floor(187.25 / 360 × 128) = 66, so there are 2 cols.
        p.numberOfTopLevelCols = tileX(east, topZoom) - p.xOffsetTopLevel + 1;
        p.numberOfTopLevelRows = tileY(south, topZoom) - p.yOffsetTopLevel + 1;
        // The world width of 2·MAX, spread over 2^bottomZoom tiles of tileWidthAndHeight pixels,
        // gives the metres per pixel at map level 0.
        p.pixelInMeterBottomLevel = 2 * MAX / (p.tileWidthAndHeight * (1 << bottomZoom));
        // (-MAX, MAX) is the top-left corner of the web Mercator square, which is the origin the
        // tile offsets count from.
        p.coordinatesOfTopLeftCorner = new DBPoint(-MAX, MAX);
        put(mapID, south, west, north, east, copyright, p);
    }

    /** A map on the projection's own grid, from its top-left corner, of topCols x topRows tiles at the top zoom. */
    private static void add(MapID mapID, double south, double west, double north, double east, int topZoom, int bottomZoom, String copyright,
                            ProjectionID projectionID, DBPoint topLeft, double pixelInMeterBottomLevel, int topCols, int topRows) {
        BaseMapXYZParameters p = new BaseMapXYZParameters();
        p.scaleOfTopZoomLevel = topZoom;
        p.scaleOfBottomZoomLevel = bottomZoom;
        // No offsets are set, so the grid starts at topLeft itself. Only this variant sets
        // projectionID.
        p.numberOfTopLevelCols = topCols;
        p.numberOfTopLevelRows = topRows;
        p.pixelInMeterBottomLevel = pixelInMeterBottomLevel;
        p.coordinatesOfTopLeftCorner = topLeft;
        p.projectionID = projectionID;
        put(mapID, south, west, north, east, copyright, p);
    }

    private static void put(MapID mapID, double south, double west, double north, double east, String copyright, BaseMapXYZParameters p) {
        // Every map gets the same maximum zoom scale, set here so that both add variants share it.
        p.maximumZoomScale = 2.0;
        maps.put(mapID, new XYZMap(new MapParameters(mapID, new WGSBounds(south, west, north, east), copyright), p));
    }

    private static int tileX(double lon, int zoom) {
        int n = 1 << zoom;
        // min clamps lon = 180, which maps to exactly n, onto the last column; for OSM at zoom 0,
        // floor gives 1 and the clamp gives 0, so there is one col.
        return Math.min(n - 1, (int) Math.floor((lon + 180) / 360 * n));
    }

    private static int tileY(double lat, int zoom) {
        int n = 1 << zoom;
        double phi = Math.toRadians(lat);
        // Mercator y runs from 0 at the north edge to n at the south edge; for example, north 53.7
        // at zoom 7 gives row 41.
        return Math.min(n - 1, (int) Math.floor((1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * n));
    }

    /** A map of 256-pixel tiles, fetched from the tile server and cached per level and col. */
    private static class XYZMap extends BaseMap {
        XYZMap(MapParameters parameters, BaseMapXYZParameters xyz) {
            super(parameters, xyz.getLayerParameters(), xyz.getProjectionParameters());
            // Each map caches its tiles in a folder named after its enum constant, so maps never
            // share tile files.
            tileFolder = parameters.mapID.name();
        }

        @Override
        public String serverURL(int tileCol, int tileRow, int tileLevel, int tileVersion) {
            // The tileVersion is not part of the URL.
            return AppServer.getBaseURL() + "/tiles/" + getMapID().name() + "/" + tileLevel + "/" + tileCol + "/" + tileRow + ".png";
        }

        @Override
        public String localTileFileDirectory(int tileCol, int tileRow, int tileLevel, int tileVersion) {
            return tileLevel + "/" + tileCol;
        }

        @Override
        public String localTileFileName(int tileCol, int tileRow, int tileLevel, int tileVersion) {
            // The version is in the file name, so a new tileVersion is stored in a different file
            // from an older cached tile.
            return tileRow + "_" + tileVersion + ".png";
        }
    }
}
