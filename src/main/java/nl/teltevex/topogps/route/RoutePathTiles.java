/*
 * Splits one zoom level's polylines among square map tiles. Each straight piece between two points
 * is walked through the tiles it crosses, and each such tile gets that piece inside a PathSegment
 * kept in the tile's PathTile. Consecutive pieces that cross the same tile extend the same
 * segment, so a tile holds one segment per stretch of line inside it. getPathTile returns a tile's
 * segments for drawing, or null for a tile the route never touches.
 */
package nl.teltevex.topogps.route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.paths.ColRowPair;
import nl.teltevex.topogps.paths.PathPaint;
import nl.teltevex.topogps.paths.PathSegment;
import nl.teltevex.topogps.paths.PathSegmentScaled;
import nl.teltevex.topogps.paths.PathTile;

/**
 * The path of a route at one zoom level, cut into the tiles its lines cross, so that only the
 * visible tiles are drawn.
 */
public class RoutePathTiles {
    /**
     * Keyed by column and row; tile() creates entries on first use, so only touched tiles are
     * present.
     */
    private final HashMap<ColRowPair, PathTile> pathTiles = new HashMap<>();

    /**
     * @param polylines the level's lines in map pixels
     * @param tileSize  map pixels per tile side at this level
     */
    public RoutePathTiles(List<? extends List<DBPoint>> polylines, double tileSize, PathPaint pathPaint) {
        for (List<DBPoint> line : polylines) {
            if (line.isEmpty()) continue;
            // The segment each tile got from the previous piece; a piece crossing the same tile
            // continues it, so joints inside a tile stay one polyline.
            HashMap<ColRowPair, PathSegment> open = new HashMap<>();
            // A one-point line has no pieces, so it becomes a single-point segment in its own
            // tile.
            if (line.size() == 1) {
                DBPoint p = line.get(0);
                PathSegment dot = new PathSegmentScaled(pathPaint, 1);
                dot.addPoint(p);
                tile(new ColRowPair(index(p.x, tileSize), index(p.y, tileSize))).addSegment(dot);
            }
            for (int i = 1; i < line.size(); i++) {
                DBPoint a = line.get(i - 1);
                DBPoint b = line.get(i);
                // Only the tiles crossed by this piece stay open; if the line leaves a tile and
                // enters it again later, a new segment starts there.
                HashMap<ColRowPair, PathSegment> next = new HashMap<>();
                for (ColRowPair key : crossedTiles(a, b, tileSize)) {
                    PathSegment segment = open.get(key);
                    if (segment == null) {
                        segment = new PathSegmentScaled(pathPaint);
                        // The segment begins at a even when a lies in another tile, so the piece
                        // is kept whole.
                        segment.addPoint(a);
                        tile(key).addSegment(segment);
                    }
                    segment.addPoint(b);
                    next.put(key, segment);
                }
                open = next;
            }
        }
    }

    public PathTile getPathTile(ColRowPair colRowPair) {
        return pathTiles.get(colRowPair);
    }

    private PathTile tile(ColRowPair key) {
        PathTile tile = pathTiles.get(key);
        if (tile == null) {
            tile = new PathTile();
            pathTiles.put(key, tile);
        }
        return tile;
    }

    private static int index(double v, double tileSize) {
        // Floor rather than truncation sends negative coordinates to negative indices: -1 with
        // tile size 256 gives -1, not 0.
        return (int) Math.floor(v / tileSize);
    }

    /** The tiles the straight line from a to b passes through, walked cell by cell. */
    static ArrayList<ColRowPair> crossedTiles(DBPoint a, DBPoint b, double tileSize) {
        ArrayList<ColRowPair> result = new ArrayList<>();
        int col = index(a.x, tileSize), row = index(a.y, tileSize);
        int endCol = index(b.x, tileSize), endRow = index(b.y, tileSize);
        double dx = b.x - a.x, dy = b.y - a.y;
        int stepX = dx > 0 ? 1 : -1, stepY = dy > 0 ? 1 : -1;
        // tMax is the fraction of a to b at which the next column or row boundary is reached;
        // tDelta is the fraction one whole tile takes.
        double tMaxX = dx == 0 ? Double.POSITIVE_INFINITY : ((stepX > 0 ? col + 1 : col) * tileSize - a.x) / dx;
        double tMaxY = dy == 0 ? Double.POSITIVE_INFINITY : ((stepY > 0 ? row + 1 : row) * tileSize - a.y) / dy;
        double tDeltaX = dx == 0 ? Double.POSITIVE_INFINITY : tileSize / Math.abs(dx);
        double tDeltaY = dy == 0 ? Double.POSITIVE_INFINITY : tileSize / Math.abs(dy);
        // Each step enters one neighbouring cell, so the count is the column plus row difference;
        // for example a = (10,10), b = (300,10) with size 256 gives one step, from (0,0) to (1,0).
        int steps = Math.abs(endCol - col) + Math.abs(endRow - row);
        result.add(new ColRowPair(col, row));
        for (int i = 0; i < steps; i++) {
            // On a tie the row is stepped first.
            if (tMaxX < tMaxY) {
                col += stepX;
                tMaxX += tDeltaX;
            } else {
                row += stepY;
                tMaxY += tDeltaY;
            }
            result.add(new ColRowPair(col, row));
        }
        ColRowPair end = new ColRowPair(endCol, endRow);
        // If the walk ended in another cell, the end cell is still added, so b's tile always gets
        // the piece.
        if (!result.contains(end)) result.add(end);
        return result;
    }
}
