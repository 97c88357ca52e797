/*
 * Snaps recorded route tracks onto the planner's route network. approximateRouteTrack samples a
 * track by survey distance and checks that its first and last samples lie near a network line. It
 * then chains shortest network paths from an anchor through the samples to the finish, and drops
 * detours with removeSecondaryLoops. approximateRouteTracks applies this to each track and skips
 * tracks that fail. approximateRouteTracksAndComputeNodeNetworkTrack fails as a whole if any track
 * fails, and also builds one node-network track through the planner's node finder.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Map;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.network.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.geometry.network.PointLocation;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.CopyMode;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

public class AppLayerPlannerApproximator
{

    /**
     * Supplies the network database, shortest-path search, layer ID and node finder used
     * throughout.
     */
    private final AppLayerPlanner planner;

    public AppLayerPlannerApproximator(@NonNull AppLayerPlanner planner)
    {
        this.planner = planner;
    }



    private FPair<LineString, LineString> removeForwardBackward(@NonNull FPair<LineString, LineString> input) {

        DBPoint inFwdEnd = input.first.getEndPoint();
        DBPoint inBwdStart = input.second.getStartPoint();

        if (inFwdEnd==null) return null;
        if (inBwdStart==null) return null;

        if (!inFwdEnd.equals(inBwdStart)) return null;

        DBPoint inFwdEndMin1 = input.first.getPoints().getSafe(input.first.getPoints().size()-2);
        DBPoint inBwdStartPlus1 = input.second.getPoints().getSafe(1);

        if (inFwdEndMin1==null) return null;
        if (inBwdStartPlus1==null) return null;

        if (!inFwdEndMin1.equals(inBwdStartPlus1)) return null;

        FList<DBPoint> outputFwd = new FList<>();
        FList<DBPoint> outputBwd = new FList<>();

        ProjectionID projectionID = input.first.getProjectionID();
        if (projectionID!=input.second.getProjectionID()) return null;

        DBPoint junction = null;
        FList<DBPoint> inFwd = input.first.getPoints().reversedShallowCopy();
        FList<DBPoint> inBwd = input.second.getPoints();

        boolean divergent = false;
        for (int i=0; i<Math.min(inFwd.size(), inBwd.size()); i++) {
            DBPoint a = inFwd.get(i);
            DBPoint b = inBwd.get(i);
            if (divergent) {
                outputFwd.add(a);
                outputBwd.add(b);
            }
            else {
                if (a.equals(b)) {
                    junction = a;
                }
                else {
                    if (junction != null) {
                        outputFwd.add(junction);
                        outputBwd.add(junction);
                    }
                    divergent=true;
                }
            }
        }

        return new FPair<LineString, LineString>(
                new LineString(outputFwd.reversedShallowCopy(), projectionID, CopyMode.REFERENCE),
                new LineString(outputBwd, projectionID, CopyMode.REFERENCE)
        );
    }

    /**
     * Returns null if the planner has no node finder, if any track cannot be approximated or given
     * a node-network track, or if the collapsed route has no first track; unlike
     * approximateRouteTracks, one failing track discards everything. The same line strings feed
     * both outputs: flattened into route items for the returned tracks, and handed to the node
     * finder. The per-track node-network results are collected in one NodeNetworkRoute, collapsed,
     * and only the first track is kept.
     */
    public FPair<RouteTracks, NodeNetworkTrack> approximateRouteTracksAndComputeNodeNetworkTrack(@NonNull RouteTracks routeTracks,
                                                                                                 double minSurveyDistance)
    {
        NetworkNodeFinder nodeFinder = planner.getNetworkNodeFinder();
        if (nodeFinder==null) return null;

        NodeNetworkRoute accumulatedNodeNetworkRoute = new NodeNetworkRoute();
        RouteTracks approximatedRouteTracks = new RouteTracks();

        for (RouteTrack routeTrack : routeTracks.getTracks()) {

            FList<LineString> routeTrackLineStrings = approximateRouteTrack(routeTrack, minSurveyDistance);
            if (routeTrackLineStrings==null) return null;

            FList<RouteItem> approximatedRouteItems = new FList<>(routeTrackLineStrings.getCoreCount());
            for(LineString ls : routeTrackLineStrings) {
                approximatedRouteItems.addAll(ls.getPoints().map(RouteItem::new));
            }

            NodeNetworkTrack nnTrack = nodeFinder.computeNodeNetworkTrack(
                    planner, planner.getAppLayerID(), routeTrackLineStrings, 0.05);
            if (nnTrack==null) return null;

            accumulatedNodeNetworkRoute.add(nnTrack);
            approximatedRouteTracks.addTrack(new RouteTrack(approximatedRouteItems));
        }

        NodeNetworkTrack nodeNetworkTrack = accumulatedNodeNetworkRoute.collapse().getFirst();
        if (nodeNetworkTrack==null) return null;

        return new FPair<>(
                approximatedRouteTracks, nodeNetworkTrack
        );


    }

    /**
     * Tracks whose approximation returns null are left out, so the result can hold fewer tracks
     * than the input. A track sampled to at most one point gives an empty list rather than null,
     * so it is kept as an empty route track.
     */
    public RouteTracks approximateRouteTracks(@NonNull RouteTracks routeTracks, double minSurveyDistance) {

        RouteTracks result = new RouteTracks();
        for (RouteTrack routeTrack : routeTracks.getTracks()) {
            FList<LineString> routeTrackLineStrings = approximateRouteTrack(routeTrack, minSurveyDistance);
            if (routeTrackLineStrings==null) continue;


            FList<RouteItem> approximatedRouteItems = new FList<>(routeTrackLineStrings.getCoreCount());
            for(LineString ls : routeTrackLineStrings) {
                approximatedRouteItems.addAll(ls.getPoints().map(RouteItem::new));
            }
            result.addTrack(new RouteTrack(approximatedRouteItems));

        }
        return result;
    }


    /**
     * Returns an empty list when sampling yields at most one point. Returns null when the first or
     * last sample has no network line within the 0.02/0.03 search, or when no path reaches the
     * finish.
     */
    public FList<LineString> approximateRouteTrack(@NonNull RouteTrack inputRouteTrack, double minSurveyDistance)
    {
        FList<LineString> result = new FList<>();

        FList<DBPoint> points = inputRouteTrack.getPointsSurveyDistance(minSurveyDistance);

        if (points.size() <= 1) return result;

        DBPoint startDBP = points.get(0);
        DBPoint finishDBP = points.get(points.size() - 1);

        if (planner.getDatabase().getNetworkLineStringDAO().findNearestLineString(startDBP, 0.02, 0.03) == null) return null;
        if (planner.getDatabase().getNetworkLineStringDAO().findNearestLineString(finishDBP, 0.02, 0.03) == null) return null;

        // This is the anchor: each leg is searched from here, and the anchor moves forward only
        // when a leg is accepted.
        PointLocation startPL = new PointLocation(startDBP, 0.02, 0.03);

        for (int i=1; i<points.size()-1; i++)
        {
            DBPoint point = points.get(i);

            // Intermediate samples are located with tolerances a tenth of those used for the start
            // and finish.
            PointLocation nextPL = new PointLocation(point, 0.002, 0.003);

            FList<LineString> part = planner.findShortestPath(startPL, nextPL);

            if (part!=null) {
                // A leg is kept only if its network length is at most three times the
                // straight-line distance from anchor to sample: 2.5 against a straight 1.0 is
                // kept, 3.5 is not. A rejected or missing leg leaves the anchor where it is, so
                // the next sample is routed from the same anchor and the skipped sample is not in
                // the result.
                if (LineString.computeLengthInKM(part) <= Distance.wgs(startPL.getWGS(), nextPL.getWGS())*3)
                {
                    result.addAll(part);
                    startPL = nextPL;
                }
            }
        }
        {
            // The final leg to the finish is taken whatever its length; only a missing path makes
            // the whole approximation fail.
            PointLocation finishPL = new PointLocation(finishDBP, 0.02, 0.03);
            FList<LineString> finalPart = planner.findShortestPath(startPL, finishPL);
            if (finalPart==null) return null;
            result.addAll(finalPart);
        }

        result = removeSecondaryLoops(result);

        return result;
    }

    /**
     * Walks the line strings from vertex to vertex, keeping one line string per start vertex.
     * Returns the input when the walk keeps less than half of the line strings.
     */
    private FList<LineString> removeSecondaryLoops(FList<LineString> lineStrings)
    {
        final double epsilon = 0.0000000001; // maximum squared distance for DBPoints to count as the same vertex.

        FMap<DBPoint, Integer> points = new FMap<>(); // point, vertex index
        FList<VertexLine> vertexLines = new FList<>(); // from startVertexIndex to finishVertexIndex, through lineString.
        FMap<Integer, VertexLine> vertexLinesMap = new FMap<>(); // startVertexIndex, through lineString.

        {
            int vertexNr=0;
            // Numbers each distinct endpoint in order of first appearance, merging points within
            // epsilon, and records each usable line string as an edge between two vertex numbers.
            // Line strings with fewer than two points or a missing endpoint get no edge, so the
            // walk never visits them.
            for (int i=0; i<lineStrings.size(); i++) {

                LineString ls = lineStrings.get(i);
                if (ls.getPoints().size() <= 1) continue;

                DBPoint start = ls.getStartPoint();
                DBPoint finish = ls.getEndPoint();

                if (start == null) continue;
                if (finish == null) continue;

                Integer startVertexNr = findVertexIndex(start, points, epsilon);
                if (startVertexNr == null) {
                    startVertexNr = vertexNr;
                    points.put(start, startVertexNr);
                    vertexNr++;
                }

                Integer finishVertexNr = findVertexIndex(finish, points, epsilon);
                if (finishVertexNr == null) {
                    finishVertexNr = vertexNr;
                    points.put(finish, finishVertexNr);
                    vertexNr++;
                }

                vertexLines.add(new VertexLine(startVertexNr, finishVertexNr, i));
            }
        }


        // A later line string starting at the same vertex overwrites an earlier one, so the walk
        // takes the last line string that leaves each vertex.
        for (VertexLine vertexLine : vertexLines) {
            vertexLinesMap.put(vertexLine.startVertexIndex, vertexLine);
        }

        FList<LineString> result = new FList<>();
        HashSet<Integer> visited = new HashSet<>();
        int nextVertex=0;
        // Example: L0 A→B, L1 B→C, L2 C→B and L3 B→D give vertices A=0, B=1, C=2, D=3. Vertex 1
        // maps to L3, so the walk goes 0→1→3, keeping L0 and L3 and dropping the B→C→B loop. When
        // a line's finish was already visited, its line string is still kept, but the walk moves
        // to the next vertex number instead of following the line. The loop ends once nextVertex
        // exceeds the input count.
        do {
            visited.add(nextVertex);

            VertexLine vertexLine = vertexLinesMap.get(nextVertex);
            if (vertexLine!=null) {

                if (!visited.contains(vertexLine.finishVertexIndex)) {
                    nextVertex = vertexLine.finishVertexIndex;
                }
                else {
                    nextVertex++; // first available start
                }
                result.addIfNotNull(lineStrings.getSafe(vertexLine.lineStringIndex));
            }
            else {
                nextVertex++;
            }
        } while (nextVertex<=lineStrings.size());

        // In the example, 4 input line strings against 2 kept is not more than twice, so the
        // shortened list is returned; 5 against 2 would return the input.
        if (lineStrings.size()>result.size()*2) return lineStrings;

        return result;
    }

    /**
     * One edge of the vertex graph: the vertex numbers of a line string's two endpoints and that
     * line string's index in the input list.
     */
    private class VertexLine {
        final int startVertexIndex;
        final int finishVertexIndex;
        final int lineStringIndex;
        VertexLine(int startVertexIndex, int finishVertexIndex, int lineStringIndex)
        {
            this.startVertexIndex=startVertexIndex;
            this.finishVertexIndex=finishVertexIndex;
            this.lineStringIndex=lineStringIndex;
        }

    }

    /**
     * Linear scan that returns the number of a stored point whose squared distance is below
     * epsilon, or null if there is none. Because every endpoint is checked this way, numbering
     * takes time quadratic in the number of line strings.
     */
    private Integer findVertexIndex(DBPoint pt, FMap<DBPoint,Integer> points, double epsilon)
    {
        for (Map.Entry<DBPoint, Integer> entry : points.entrySet()) {
            if (Distance.euclideanSquared(pt,entry.getKey()) < epsilon) return entry.getValue();
        }
        return null;
    }



    private FList<LineString> removeForwardBackwards(FList<LineString> inputPlan)
    {
        FList<LineString> result = inputPlan.shallowCopy();
        boolean modified = false;
        do {
            FPair<FList<LineString>, Boolean> pair = removeForwardBackwardsStep(result);
            result = pair.first;
            modified = pair.second;
        } while (modified);

        return result;
    }



    private FPair<FList<LineString>, Boolean> removeForwardBackwardsStep(FList<LineString> inputPlan)
    {
        FList<LineString> output = inputPlan.shallowCopy();
        boolean modified = false;
        for (int i=0; i<output.size()-1; i++) {
            LineString inFwd = output.get(i);
            LineString inBwd = output.get(i+1);
            if (inFwd==null) continue;
            if (inBwd==null) continue;

            FPair<LineString, LineString> fPair = removeForwardBackward(new FPair<>(inFwd, inBwd));

            if (fPair==null) continue; // no overlap
            output.set(i, fPair.first);
            output.set(i+1, fPair.second);
            if (!modified) {
                if (fPair.first.getPoints().size() == inFwd.getPoints().size() &&
                        fPair.second.getPoints().size() == inBwd.getPoints().size()) {
                    modified = false;
                }
                else {
                    modified = true;
                }
            }
        }
        FList<LineString> compacted = output.compactMap(l -> l);
        return new FPair<>(compacted, modified);
    }







}
