/*
 * Gathers the points of all line strings into one sequence and fetches the junctions once, from a
 * single database query over the points' bounding box widened by the tolerance. It then walks the
 * points, adding up WGS84 distance, and at each point picks the closest junction within tolerance.
 * A junction is recorded with the distance reached so far only when it differs from the one
 * recorded last. Staying near one junction over several points records it once, while coming back
 * to it after another junction records it again.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.geometry.network.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.geometry.network.NetworkNode;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.tools.functional.FList;

/** Finds the numbered junctions that a way over a node network passes. */
public class NetworkNodeFinder {

    /**
     * The junctions within toleranceInKM of the points of the WGS84 line strings, in order, a
     * junction passed at consecutive points once, each with its distance along the way. Null when
     * the way passes none.
     */
    public NodeNetworkTrack computeNodeNetworkTrack(AppLayerPlanner planner, AppLayerID appLayerID, FList<LineString> lineStrings, double toleranceInKM) {
        FList<DBPoint> points = new FList<>();
        for (LineString lineString : lineStrings) points.addAll(lineString.getPoints());
        if (points.isEmpty()) return null;
        // The bounds start inverted so that the first point sets all four; here p.x is latitude
        // and p.y is longitude.
        double south = 90, north = -90, west = 180, east = -180;
        for (DBPoint p : points) {
            south = Math.min(south, p.x);
            north = Math.max(north, p.x);
            west = Math.min(west, p.y);
            east = Math.max(east, p.y);
        }
        // A degree of latitude is about 111 km, so dividing by 100 gives a margin a little wider
        // than the tolerance. Degrees of longitude shrink with cos(latitude), so at 60° north the
        // longitude margin is twice the latitude margin.
        double latitudeMargin = toleranceInKM / 100, longitudeMargin = latitudeMargin / Math.cos(Math.toRadians(north));
        FList<NetworkNode> junctions = planner.getDatabase().getNetworkNodeDAO().findJunctionsInBounds(
                new WGSBounds(south - latitudeMargin, west - longitudeMargin, north + latitudeMargin, east + longitudeMargin));

        FList<String> numbers = new FList<>();
        FList<Double> distancesInKM = new FList<>();
        double distance = 0;
        NetworkNode last = null;
        for (int i = 0; i < points.size(); i++) {
            // The distance runs across all line strings together, so it includes the step from the
            // last point of one string to the first point of the next.
            if (i > 0) distance += Distance.wgs(points.get(i - 1), points.get(i));
            NetworkNode nearest = null;
            for (NetworkNode junction : junctions) {
                // The strict < keeps the junction found first when two are equally close.
                if (Distance.wgs(junction.wgs, points.get(i)) <= toleranceInKM
                        && (nearest == null || Distance.wgs(junction.wgs, points.get(i)) < Distance.wgs(nearest.wgs, points.get(i)))) {
                    nearest = junction;
                }
            }
            if (nearest != null && nearest != last) {
                numbers.add(nearest.number);
                distancesInKM.add(distance);
                last = nearest;
            }
        }
        // The length passed on is the distance over all points, which can go past the distance of
        // the last junction.
        return numbers.isEmpty() ? null : new NodeNetworkTrack(appLayerID, numbers, distancesInKM, distance);
    }
}
