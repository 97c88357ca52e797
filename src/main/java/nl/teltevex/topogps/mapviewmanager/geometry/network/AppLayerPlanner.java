/*
 * Plans routes over one layer's network. On first use it loads every line string and turns each
 * into two directed legs. Each query snaps both points to the nearest line-string positions, adds
 * temporary legs out of START and into FINISH, and runs Dijkstra on leg lengths summed with
 * Distance.wgs. The route is then rebuilt by walking the arrivals backwards.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.network;

import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NetworkNodeFinder;
import nl.teltevex.topogps.tools.CopyMode;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Routes over the network of an app layer: shortest paths (Dijkstra) between two points, each
 * taken to the nearest point of the network within its tolerances.
 */
public class AppLayerPlanner {
    /**
     * Ids of the two temporary nodes; no stored node id may equal -1 or -2.
     */
    private static final long START = -1, FINISH = -2;

    private final AppLayerDatabase database;
    private final AppLayerID appLayerID;
    private final NetworkNodeFinder networkNodeFinder;
    /** The legs leaving each node, both ways along every line string; read on first use. */
    private HashMap<Long, FList<Leg>> network;

    public AppLayerPlanner(AppLayerDatabase database, AppLayerID appLayerID) {
        this.database = database;
        this.appLayerID = appLayerID;
        // Only the bicycle and hiking node networks get a finder.
        boolean nodeNetwork = appLayerID == AppLayerID.BICYCLE_NODE_NETWORK || appLayerID == AppLayerID.HIKING_NODE_NETWORK;
        this.networkNodeFinder = nodeNetwork ? new NetworkNodeFinder() : null;
    }

    public AppLayerDatabase getDatabase() {
        return database;
    }

    public AppLayerID getAppLayerID() {
        return appLayerID;
    }

    /** Null for layers without numbered junctions. */
    public NetworkNodeFinder getNetworkNodeFinder() {
        return networkNodeFinder;
    }

    /** A way from one node to another along (part of) a line string. */
    private static class Leg {
        final long from, to;
        final FList<DBPoint> points = new FList<>();
        final double lengthInKM;

        /**
         * Equal consecutive points are kept once, so a position lying on a vertex adds no
         * zero-length segment. A leg with a single point ends with length 0.
         */
        Leg(long from, long to, FList<DBPoint> points) {
            this.from = from;
            this.to = to;
            for (DBPoint point : points) {
                if (!point.equals(this.points.getLast())) this.points.add(point);
            }
            double length = 0;
            for (int i = 1; i < this.points.size(); i++) length += Distance.wgs(this.points.get(i - 1), this.points.get(i));
            this.lengthInKM = length;
        }
    }

    /**
     * Appends the leg to the list of its from node, creating the list on first use.
     */
    private static void add(HashMap<Long, FList<Leg>> legs, Leg leg) {
        FList<Leg> list = legs.get(leg.from);
        if (list == null) legs.put(leg.from, list = new FList<>());
        list.add(leg);
    }

    /**
     * Synchronized so that concurrent first calls build the map only once.
     */
    private synchronized HashMap<Long, FList<Leg>> getNetwork() {
        if (network == null) {
            network = new HashMap<>();
            // The whole-globe bounds load every line string.
            for (NetworkLineString l : database.getNetworkLineStringDAO().findLineStringsInBounds(new WGSBounds(-90, -180, 90, 180))) {
                add(network, new Leg(l.fromNodeID, l.toNodeID, l.points));
                // The reversed copy lets the route travel each line string either way.
                add(network, new Leg(l.toNodeID, l.fromNodeID, l.points.reversedShallowCopy()));
            }
        }
        return network;
    }

    /** The points of the position's line string from its start up to the position. */
    private static FList<DBPoint> upTo(NetworkLineString.Position p) {
        // For segment 2 this keeps points 0, 1 and 2, then adds the position's point.
        FList<DBPoint> points = new FList<>(p.lineString.points.subList(0, p.segment + 1));
        points.add(p.point);
        return points;
    }

    /** The points of the position's line string from the position to its end. */
    private static FList<DBPoint> from(NetworkLineString.Position p) {
        FList<DBPoint> points = new FList<>();
        points.add(p.point);
        // Starts at the position's point and continues with the vertices after its segment up to
        // the end.
        points.addAll(p.lineString.points.subList(p.segment + 1, p.lineString.points.size()));
        return points;
    }

    /**
     * The shortest way over the network, as WGS84 line strings in travel order, from the network
     * point nearest to from to the one nearest to to. Null when either has no network within its
     * tolerances or no way joins them; empty when both come to the same point.
     */
    public FList<LineString> findShortestPath(PointLocation from, PointLocation to) {
        NetworkLineStringDAO dao = database.getNetworkLineStringDAO();
        NetworkLineString.Position start = dao.findNearestLineString(from.getWGS(), from.latitudeTolerance, from.longitudeTolerance);
        NetworkLineString.Position finish = dao.findNearestLineString(to.getWGS(), to.latitudeTolerance, to.longitudeTolerance);
        // Returns null when either point has no network within its tolerances.
        if (start == null || finish == null) return null;

        // The two points join the network as extra nodes, with legs to and from the ends of their
        // line strings, and one straight along the line string when they share it.
        HashMap<Long, FList<Leg>> extra = new HashMap<>();
        // Reverses upTo so that the leg runs from the start position back to the line string's
        // from node.
        add(extra, new Leg(START, start.lineString.fromNodeID, upTo(start).reversedShallowCopy()));
        add(extra, new Leg(START, start.lineString.toNodeID, from(start)));
        // upTo already runs from the from node to the finish position, which is the direction of
        // travel into FINISH.
        add(extra, new Leg(finish.lineString.fromNodeID, FINISH, upTo(finish)));
        add(extra, new Leg(finish.lineString.toNodeID, FINISH, from(finish).reversedShallowCopy()));
        // Without this direct leg, two points on one line string could only be joined by going
        // round through its end nodes.
        if (start.lineString.id == finish.lineString.id) {
            // Forward means start lies before finish along the line: either on an earlier segment,
            // or on the same segment and nearer to that segment's first vertex (for example 10 m
            // against 30 m).
            boolean forward = start.segment < finish.segment || (start.segment == finish.segment
                    && Distance.wgs(start.lineString.points.get(start.segment), start.point) <= Distance.wgs(start.lineString.points.get(start.segment), finish.point));
            NetworkLineString.Position first = forward ? start : finish, last = forward ? finish : start;
            FList<DBPoint> points = new FList<>();
            points.add(first.point);
            // Adds only the vertices strictly between the two segments; this is empty when both
            // lie on the same segment.
            points.addAll(first.lineString.points.subList(first.segment + 1, last.segment + 1));
            points.add(last.point);
            // The leg is reversed when finish lies before start, so that it still begins at
            // START's point.
            add(extra, new Leg(START, FINISH, forward ? points : points.reversedShallowCopy()));
        }

        HashMap<Long, FList<Leg>> network = getNetwork();
        HashMap<Long, Double> distances = new HashMap<>();
        HashMap<Long, Leg> arrivals = new HashMap<>();
        // Each entry holds {distance, node id}; the id survives the trip through double for
        // magnitudes up to 2^53.
        PriorityQueue<double[]> queue = new PriorityQueue<>(Comparator.comparingDouble((double[] entry) -> entry[0]));
        distances.put(START, 0.0);
        queue.add(new double[]{0, START});
        while (!queue.isEmpty()) {
            double[] entry = queue.poll();
            long node = (long) entry[1];
            // Skips stale entries whose node has since been reached by a shorter distance.
            if (entry[0] > distances.get(node)) continue;
            // FINISH's distance is final once it is polled, so the search stops there.
            if (node == FINISH) break;
            // Nodes at the ends of the start or finish line strings get both their network legs
            // and their temporary legs.
            FList<Leg> legs = new FList<>();
            if (network.containsKey(node)) legs.addAll(network.get(node));
            if (extra.containsKey(node)) legs.addAll(extra.get(node));
            for (Leg leg : legs) {
                double distance = entry[0] + leg.lengthInKM;
                Double known = distances.get(leg.to);
                // A strict less-than keeps the first leg found when two distances tie.
                if (known == null || distance < known) {
                    distances.put(leg.to, distance);
                    arrivals.put(leg.to, leg);
                    queue.add(new double[]{distance, leg.to});
                }
            }
        }
        // Returns null when FINISH was never reached.
        if (!arrivals.containsKey(FINISH)) return null;

        FList<LineString> path = new FList<>();
        // No leg leads into START, so the walk ends after the leg that leaves START.
        for (Leg leg = arrivals.get(FINISH); leg != null; leg = arrivals.get(leg.from)) {
            // Single-point legs, such as a position lying exactly on a node, are skipped, so
            // coinciding points yield an empty list. Inserting at index 0 puts the legs in travel
            // order.
            if (leg.points.size() > 1) path.add(0, new LineString(leg.points, ProjectionID.WGS84, CopyMode.COPY));
        }
        return path;
    }
}
