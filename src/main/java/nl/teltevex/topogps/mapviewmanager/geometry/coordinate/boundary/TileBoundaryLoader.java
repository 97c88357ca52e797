/*
 * Builds per-level tile boundary lists for a map. The two load overloads read from an app asset or
 * a file, and both pass the stream to parse. An IOException while opening or reading falls back to
 * fromMapArea, which derives one rectangle per zoom level from the map's lat/lon area box. The
 * outer list is indexed by level.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Loads a map's tile boundaries per level: rings in that level's col/row units, clockwise with rows
 * counting down and axis-aligned edges. The data is text, one ring a line: the level, then col row
 * pairs. A map without such data (no asset "tileboundaries/MAPID.txt", or no file) is bounded by
 * its area box.
 */
public class TileBoundaryLoader {

    public static ArrayList<ArrayList<Boundary>> load(AssetManager assetManager, MapID mapID) {
        // Try-with-resources closes the stream even when parse throws. The asset path is built
        // from the enum constant name.
        try (InputStream in = assetManager.open("tileboundaries/" + mapID.name() + ".txt")) {
            return parse(in);
        } catch (IOException e) {
            // Falling back here means callers always get a level list, never null.
            return fromMapArea(mapID);
        }
    }

    public static ArrayList<ArrayList<Boundary>> load(File file, MapID mapID) {
        try (InputStream in = new FileInputStream(file)) {
            return parse(in);
        } catch (IOException e) {
            return fromMapArea(mapID);
        }
    }

    private static ArrayList<ArrayList<Boundary>> parse(InputStream in) throws IOException {
        ArrayList<ArrayList<Boundary>> levels = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // A limit of 2 splits off only the level number and keeps the whole point string
            // intact as the second part.
            String[] parts = line.split("\\s+", 2);
            int level = Integer.parseInt(parts[0]);
            while (levels.size() <= level) levels.add(new ArrayList<>());
            // A line holding only a level number passes an empty points string.
            levels.get(level).add(Boundary.createFromPointsString(parts.length > 1 ? parts[1] : ""));
        }
        return levels;
    }

    /** One rectangle per level: the tiles the map's lat/lon box touches. */
    private static ArrayList<ArrayList<Boundary>> fromMapArea(MapID mapID) {
        BaseMap map = MapSelector.getMapWithID(mapID);
        MapLayerParameters layer = map.getLayerParameters();
        Coordinate coordinate = new Coordinate();
        coordinate.setProjectionParameters(map.getProjectionParameters());
        WGSBounds a = map.getArea();
        // The north-west corner becomes the top-left and the south-east corner the bottom-right.
        // The arguments are (lat, lon), following the DBPoint convention.
        DBPoint topLeft = coordinate.xyFromWGS(new DBPoint(a.north_lat, a.west_lon));
        DBPoint bottomRight = coordinate.xyFromWGS(new DBPoint(a.south_lat, a.east_lon));
        ArrayList<ArrayList<Boundary>> levels = new ArrayList<>();
        for (int level = 0; level < layer.numberOfZoomLevels; level++) {
            // At each level a tile covers tileWidth·2^level by tileHeight·2^level projected units.
            // Doubles keep the product from overflowing int.
            double w = (double) layer.tileWidth * (1 << level), h = (double) layer.tileHeight * (1 << level);
            double left = Math.floor(topLeft.x / w), top = Math.floor(topLeft.y / h);
            // Floor on the top-left and ceil on the bottom-right widen the box so that partly
            // covered tiles are included. For example, x from 300 to 1000 with w = 256 gives cols
            // 1 to 4.
            double right = Math.ceil(bottomRight.x / w), bottom = Math.ceil(bottomRight.y / h);
            FList<DBPoint> ring = new FList<>();
            ring.add(new DBPoint(left, top));
            ring.add(new DBPoint(right, top));
            ring.add(new DBPoint(right, bottom));
            ring.add(new DBPoint(left, bottom));
            ArrayList<Boundary> boundaries = new ArrayList<>();
            boundaries.add(new Boundary(ring));
            levels.add(boundaries);
        }
        return levels;
    }
}
