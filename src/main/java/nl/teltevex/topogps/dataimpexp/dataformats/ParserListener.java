/*
 * BaseParser forwards the progress of its ProgressInputStream here, and calls the route and
 * waypoint methods from didReadRoute and didReadWaypoints after it has given a route without a
 * description the suggested one.
 */
package nl.teltevex.topogps.dataimpexp.dataformats;

import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Receives what a parser reads, while it reads: progress (0..1 of the file), each route, and
 * batches of waypoints.
 */
public interface ParserListener {
    void parserDidUpdateProgress(double progress);

    void parserDidReadRoute(Route route);

    /**
     * BaseParser passes its title argument as folderPath.
     */
    void parserDidReadWaypoints(FList<Waypoint> waypoints, String folderPath);
}
