package nl.teltevex.topogps.main.screenshotmaker;

import android.content.res.AssetManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import nl.teltevex.topogps.dataimpexp.dataformats.ParserListener;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXParser;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/** Reads the routes of a GPX file among the app's assets. */
public class AssetGPXRouteReader implements ParserListener {
    private final AssetManager assets;
    private final FList<Route> routes = new FList<>();

    public AssetGPXRouteReader(AssetManager assets) {
        this.assets = assets;
    }

    /** False when the asset is missing or no GPX; the routes read before are dropped either way. */
    public boolean importRouteWithFilename(String filename) {
        routes.clear();
        File file = null;
        try (InputStream in = assets.open(filename)) {
            file = File.createTempFile("asset", ".gpx");
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            GPXParser parser = new GPXParser();
            parser.setListener(this);
            parser.parse(file);
            return true;
        } catch (Exception e) {
            routes.clear();
            return false;
        } finally {
            if (file != null) file.delete();
        }
    }

    /** Null when the file held no route. */
    public Route getFirstRoute() {
        return routes.getFirst();
    }

    @Override
    public void parserDidUpdateProgress(double progress) {
    }

    @Override
    public void parserDidReadRoute(Route route) {
        routes.add(route);
    }

    @Override
    public void parserDidReadWaypoints(FList<Waypoint> waypoints, String folderPath) {
    }
}
