package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Class to describe boundaries of regions in lon/lat coordinates.
 *
 * Boundary is closed from last to first point automatically.
 *
 */

public class Boundary {

    /**
     * Points as built by createFromPointsString hold lon in x and lat in y. The edge from the last
     * point back to the first is implied and never stored.
     */
    private final FList<DBPoint> boundaryPoints;

    public Boundary(){
        boundaryPoints = new FList<>();
    }

    public Boundary(FList<DBPoint> boundaryPoints){
        // The list is kept as given, not copied, so later changes to it change this boundary.
        this.boundaryPoints = boundaryPoints;
    }

    public FList<DBPoint> getBoundaryPoints() {
        // Returns the live list, so edits to it affect every test below.
        return boundaryPoints;
    }

    /**
     * Parses whitespace-separated numbers as alternating lon and lat, e.g. "4.5 52.1 5.0 52.3"
     * gives (4.5, 52.1) and (5.0, 52.3). A trailing unpaired number is dropped. Any token that
     * fails to parse yields an empty Boundary. A null string throws before the try is reached.
     */
    public static Boundary createFromPointsString(String str){
        String [] tokens = str.trim().split("\\s+");
        FList<DBPoint> points = new FList<>(tokens.length/2);
        double lon = 0;
        boolean expectingLon = true;
        try {
            for (String token : tokens) {
                double value = Double.parseDouble(token);
                if (expectingLon) {
                    lon = value;
                    expectingLon = false;
                } else {
                    points.add(new DBPoint(lon, value));
                    expectingLon = true;
                }
            }
            return new Boundary(points);
        } catch (Exception e){
            return new Boundary();
        }
    }


    /**
     * Tests whether the point is inside this boundary.
     *
     * @param point point to test
     * @return true if point is contained by area
     */
    public boolean containsPoint(DBPoint point){
        // Even-odd rule: a ray from the point crosses a closed ring an odd number of times only
        // when the point is inside.
        int nInterSections = numberOfIntersectionsWithXRay(point, true);

        if (nInterSections == -1) return false;

        return nInterSections % 2 != 0; // number of intersections is odd
    }

    /**
     * Get the total number of intersections with a X-ray in + horizontal direction, starting from the given point
     * @param point Point to measure from.
     * @param closeRing Repeat the first point in the boundary (i.e. make the boundary a closed ring).
     * @return number of intersections
     */
    public final int numberOfIntersectionsWithXRay(DBPoint point, boolean closeRing){
        // An empty or single-point list has no edges, so containsPoint is false for it.
        if (boundaryPoints.size() <= 1){
            return 0;
        }

        DBPoint firstPoint = boundaryPoints.get(0);
        DBPoint previousPoint = firstPoint;
        int nIntersections = 0;

        for (int i=1; i < boundaryPoints.size(); i++ ){
            DBPoint nextPoint = boundaryPoints.get(i);

            if (doesXRayIntersectWithLine(point, previousPoint, nextPoint)){
                nIntersections++;
            }
            previousPoint = nextPoint;
        }

        // Adds the implied edge from the last point back to the first.
        if (closeRing){
            if (doesXRayIntersectWithLine(point, previousPoint, firstPoint)){
                nIntersections++;
            }
        }

        return nIntersections;
    }


    /**
     * Determine whether the given line intersects with a horizontal ray from a given point to the right.
     *
     * @param line_node_1 One line side-point
     * @param line_node_2 Other line side-point
     * @return Whether the lines intersect
     */
    private boolean doesXRayIntersectWithLine(DBPoint ray_start_point, DBPoint line_node_1, DBPoint line_node_2) {

        // DY1 is the first node's height above the ray and DY2 the segment's vertical extent, so
        // node two sits at DY1 + DY2 relative to the ray.
        double DY1 = line_node_1.y - ray_start_point.y;
        double DY2 = line_node_2.y - line_node_1.y;

        if (DY1 > 0) { //'NodeOne' is on the upper side.
            if (DY2 < 0) { //'NodeOne' is on the upper side, 'NodeTwo' is on the lower side.
                // Holds only when node two is strictly below the ray (DY1 + DY2 < 0). A segment
                // ending exactly at the ray's height is not counted here. The next segment starts
                // there and hits the DY1 == 0 case, so that vertex counts once.
                if (DY1 < -DY2) { // Sensitivity test.
                    double DX1 = line_node_2.x - line_node_1.x;
                    double DX2 = line_node_1.x - ray_start_point.x;

                    // The segment heads right from a first node already right of the start, so the
                    // crossing is right of the start too.
                    if (DX1 > 0 && DX2 > 0) {
                        return true;
                    } else {
                        // The crossing lies at x offset DX2 - DX1 * DY1 / DY2 from the ray start.
                        // DX1_ + DX2_ is that offset times DY2, and the sign factor restores the
                        // offset's sign. Example: start (0,0), nodes (3,1) and (1,-1) give DX1 =
                        // -2, DX2 = 3, DY1 = 1, DY2 = -2 and a sum of -4. The crossing is at x = 2
                        // and is counted. A crossing exactly at the start gives 0 and is not
                        // counted.
                        double DX1_ = -DX1 * DY1;
                        double DX2_ = DX2 * DY2;
                        if ((DX1_ + DX2_) * DoubleTools.sign(DY2) > 0) { // Sensitivity test.
                            return true;
                        }
                    }
                }
            }
        } else if (DY1 < 0) {// 'NodeOne' is on the lower side.
            if (DY2 > 0) { // 'NodeOne' is on the lower side, 'NodeTwo' is on the upper side
                // Mirror of the upper case: node two must be strictly above the ray.
                if (-DY1 < DY2) { // Sensitivity test.
                    double DX1 = line_node_2.x - line_node_1.x;
                    double DX2 = line_node_1.x - ray_start_point.x;

                    if (DX1 > 0 && DX2 > 0) {
                        return true;
                    } else {
                        double DX1_ = -DX1 * DY1;
                        double DX2_ = DX2 * DY2;
                        if ((DX1_ + DX2_) * DoubleTools.sign(DY2) > 0) {// Sensitivity test.
                            return true;
                        }
                    }
                }
            }
        } else { // 'NodeOne' is on a line with the ray.
            // Reached with DY1 zero or NaN. A first node exactly at the ray's height counts as a
            // crossing when it lies right of the start, while NaN falls through to false.
            if (DY1 == 0) {
                return line_node_1.x > ray_start_point.x;
            }
        }
        return false;
    }


    public DBRect enclosingRect(){
        double left = 180, bottom = 90, right = -180, top = -90;

        for (DBPoint p : boundaryPoints){
            double lon = p.x;
            double lat = p.y;

            if (lon > right ) right = lon;
            if (lon < left) left = lon;
            if (lat > top ) top = lat;

            if (lat < bottom) bottom = lat;
        }

        return new DBRect(left, bottom, right, top);
    }

    /**
     * True if this boundary (region) contains parts of the rect
     */
    public boolean containsRect(DBRect rect){
        // Test whether one of the corners is inside this boundary region
        if ( containsPoint(rect.getTopLeft()) ) return true;
        // Any corner inside means the regions overlap.
        if ( containsPoint(rect.getBottomLeft()) ) return true;
        if ( containsPoint(rect.getBottomRight()) ) return true;
        if ( containsPoint(rect.getTopRight()) ) return true;

        // Test whether one of the edges of the rect intersects with the boundary line.
        if ( intersectsWithHorizontalLine(rect.getTopLeft(), rect.getWidth() ) ) return true;

        if ( intersectsWithVerticalLine(rect.getTopLeft(), rect.getHeight() ) ) return true;
        if ( intersectsWithVerticalLine(rect.getTopRight(), rect.getHeight() ) ) return true;

        if ( intersectsWithHorizontalLine(rect.getBottomLeft(), rect.getWidth() ) ) return true;

        // The boundary may lie completely inside the rect (since previous tests were negative)
        // Just check whether the first point of the boundary lies within the selected rect
        if (boundaryPoints.size() ==0 ) return false;
        if (rect.containsPoint(boundaryPoints.get(0))) return true;

        return false;
    }

    /**
     * True if horizontal line intersects this boundary
     *
     * @param leftPoint left point
     * @param width width
     *
     */
    public boolean intersectsWithHorizontalLine(DBPoint leftPoint, double width){
        // Fewer than two points form no segment.
        if (boundaryPoints.size() < 2) return false;

        DBPoint startPoint =  boundaryPoints.get(0);
        DBPoint nextPoint;

        DBPoint previousPoint = startPoint;
        double left = leftPoint.x;
        // A negative width makes left > right, so no segment can match.
        double right = leftPoint.x + width;

        for (int i=1; i < boundaryPoints.size(); i++) {
            nextPoint = boundaryPoints.get(i);

            if (doesHorizontalLineIntersectWithLine(left, right, leftPoint.y, previousPoint, nextPoint)) {
                return true;
            }

            previousPoint = nextPoint;
        }

        // The implied closing edge.
        if (doesHorizontalLineIntersectWithLine(left, right, leftPoint.y, previousPoint, startPoint)) {
            return true;
        }

        return false;
    }

   /**
    * A segment matches when its ends lie on opposite sides of, or on, the line's height and it
    * crosses that height within [left, right]; a segment along the line matches when the two
    * overlap. All bounds are inclusive, so touching counts.
    */
   final boolean doesHorizontalLineIntersectWithLine(double left, double right, double bottom, DBPoint node_one, DBPoint node_two) {
        if (!( ( node_one.y >= bottom && node_two.y <= bottom ) || (node_one.y <= bottom && node_two.y >= bottom ) )) return false;
        if (node_one.y == node_two.y) return Math.max(node_one.x, node_two.x) >= left && Math.min(node_one.x, node_two.x) <= right;
        double x = node_one.x + (bottom - node_one.y) * (node_two.x - node_one.x) / (node_two.y - node_one.y);
        return x >= left && x <= right;
    }


    /**
     * Determine whether the given line crosses x between bottom and top.
     *
     * @param node_one One line side-point
     * @param node_two Other line side-point
     * @return Whether the lines intersect
     */

    final boolean doesVerticalLineIntersectWithLine(double bottom, double top,
                                                    double x,
                                                    DBPoint node_one,  DBPoint node_two) {

        // Same rule turned: the ends straddle or touch x, and the crossing lies within
        // [bottom, top] inclusive.
        if (!( ( node_one.x >= x && node_two.x <= x ) || (node_one.x <= x && node_two.x >= x ) )) return false;
        if (node_one.x == node_two.x) return Math.max(node_one.y, node_two.y) >= bottom && Math.min(node_one.y, node_two.y) <= top;
        double y = node_one.y + (x - node_one.x) * (node_two.y - node_one.y) / (node_two.x - node_one.x);
        return y >= bottom && y <= top;
    }

    /**
     * True if vertical line runs through this boundary
     *
     * @param bottomLeft starting point for vertical line
     * @param height height
     *
     */
    public boolean intersectsWithVerticalLine(DBPoint bottomLeft, double height){
        if (boundaryPoints.size() < 2) return false;

        DBPoint startPoint =  boundaryPoints.get(0);
        DBPoint nextPoint;

        DBPoint previousPoint = startPoint;
        double bottom = bottomLeft.y;
        // A negative height makes bottom > top, so nothing matches.
        double top = bottomLeft.y + height;
        double x = bottomLeft.x;

        for (int i=1; i < boundaryPoints.size(); i++) {
            nextPoint = boundaryPoints.get(i);

            if (doesVerticalLineIntersectWithLine(bottom, top, x, previousPoint, nextPoint)) {
                return true;
            }

            previousPoint = nextPoint;
        }

        // The implied closing edge.
        if (doesVerticalLineIntersectWithLine(bottom, top, x, previousPoint, startPoint)) {
            return true;
        }

        return false;
    }

    /**
     *  Integrates along the boundary line in a rectangle. The integral is used in TileBoundary.
     *
     *  The parts of the boundary outside the rect are replaced by the rect edges between the
     *  points where the boundary leaves and enters the rect again.
     *
     *  @param rect Integration border.
     */
    public double lineIntegrateInRect(DBRect rect){

        double left  = rect.left;
        double right = rect.right;
        double top = rect.top;
        double bottom = rect.bottom;

        // Edge codes
        final int TOP = 0;
        final int RIGHT = 1;
        final int BOTTOM = 2;
        final int LEFT = 3;

        // Fewer than two points give 0.
        if (boundaryPoints.size() < 2) return 0;

        // Accumulates (y1 + y2) / 2 * (x1 - x2) over the clipped path, which is minus the integral
        // of y dx. Example: the segment (0,2) to (4,3) adds (2 + 3) / 2 * (0 - 4) = -10.
        double area = 0;

        DBPoint firstPoint = boundaryPoints.get(0);

        boolean firstPointInside = false, awaitingFirstExit = false, underConsideration = false;

        // A path starting inside is integrated from its first point. Its first exit is held until
        // the path returns to that point.
        if (rect.containsPoint(firstPoint)){
            awaitingFirstExit = true;
            firstPointInside = true;
            underConsideration = true;
        }

        DBPoint nextPoint;
        DBPoint previousPoint = firstPoint;

        // Current segment inside the rect
        double startX = 0, startY = 0, endX = 0, endY = 0;

        // Crossing points with the rect edges
        double entryX = 0, exitX = 0, firstExitX = 0;
        int entryEdge = TOP, exitEdge = TOP, firstExitEdge = TOP;

        boolean nextPointInside;

        // Runs one step past the end so the last iteration handles the implied edge back to the
        // first point.
        for (int i=1; i <= boundaryPoints.size(); i++) {

            if (i == boundaryPoints.size()){
                nextPoint = firstPoint;
            }else {
                nextPoint = boundaryPoints.get(i);
            }

            boolean pathCrossedBoundary=false;

            nextPointInside = rect.containsPoint(nextPoint);

            if (!underConsideration && nextPointInside){ // We're going inside, first save crossing coordinates of line.

                // Segments are treated as axis-aligned. Ends rounding to the same y mean entry
                // through the left or right edge at the previous point's y. Otherwise entry is
                // taken on the top or bottom edge at the previous point's x.
                if (Math.round(previousPoint.y) == Math.round(nextPoint.y)) {
                    startY = previousPoint.y;
                    if (Math.round(previousPoint.x) >= right) {
                        entryX = right;
                        entryEdge = RIGHT;
                    } else {
                        entryX = left;
                        entryEdge = LEFT;
                    }
                } else {
                    entryX = previousPoint.x;
                    // Rows grow downward here (top < bottom), so a previous point at or beyond
                    // bottom entered through BOTTOM.
                    if (Math.round(previousPoint.y) >= bottom) {
                        startY = bottom;
                        entryEdge = BOTTOM;
                    } else {
                        startY = top;
                        entryEdge = TOP;
                    }
                }
                startX = entryX;
                endX = nextPoint.x;
                endY = nextPoint.y;
                underConsideration = true;

            } else if (underConsideration && !nextPointInside) { // We're going outside, save crossing coordinates of line.

                if (Math.round(previousPoint.y) == Math.round(nextPoint.y)) {
                    endY = nextPoint.y;
                    if (Math.round(nextPoint.x) >= right) {
                        exitX = right;
                        exitEdge = RIGHT;
                    } else {
                        exitX = left;
                        exitEdge = LEFT;
                    }
                } else {
                    exitX = nextPoint.x;
                    if (Math.round(nextPoint.y) >= bottom) {
                        endY = bottom;
                        exitEdge = BOTTOM;
                    } else {
                        endY = top;
                        exitEdge = TOP;
                    }
                }
                startX = previousPoint.x;
                startY = previousPoint.y;
                // The clipped part from the previous point to the exit is added here.
                // underConsideration is cleared below, so the shared term after the branches skips
                // this step.
                area -= (startY + endY) / 2 * (exitX - startX);

                // The first exit is closed when the path returns to the first point
                if (awaitingFirstExit) {
                    firstExitEdge = exitEdge;
                    firstExitX = exitX;
                }
                // No entry is known before the first exit, so closing along the edges waits until
                // the end of the path.
                pathCrossedBoundary = !awaitingFirstExit;
                awaitingFirstExit = false;
                endX = exitX;
                underConsideration = false;

            } else if (!underConsideration) { // Maybe boundary line goes across the rect.

                // A vertical segment adds nothing to the integral of y dx, so only its edge
                // crossings are recorded.
                if (Math.round(previousPoint.x) == Math.round(nextPoint.x) && previousPoint.x > left && previousPoint.x < right){ // Two points on a vertical line.

                    if (previousPoint.y > bottom && nextPoint.y < top){
                        entryX = Math.round(previousPoint.x);
                        exitX = Math.round(nextPoint.x);
                        entryEdge = BOTTOM;
                        exitEdge = TOP;
                        pathCrossedBoundary = true;
                    }else if (previousPoint.y < top && nextPoint.y > bottom){
                        entryX = Math.round(previousPoint.x);
                        exitX = Math.round(nextPoint.x);
                        entryEdge = TOP;
                        exitEdge = BOTTOM;
                        pathCrossedBoundary = true;
                    }

                }else if (Math.round(previousPoint.y) == Math.round(nextPoint.y) && previousPoint.y > top && previousPoint.y < bottom){ // Two points on a horizontal line.

                    if (previousPoint.x < left && nextPoint.x > right){
                        // Trapezoid of the clipped horizontal run: y = 5 from left 0 to right 8
                        // subtracts 40.
                        area -= Math.round(previousPoint.y) * (right-left);
                        entryX = left;
                        exitX = right;
                        entryEdge = LEFT;
                        exitEdge = RIGHT;
                        pathCrossedBoundary = true;
                    }else if (previousPoint.x > right && nextPoint.x < left){
                        area -= Math.round(previousPoint.y) * (left-right);
                        exitX = left;
                        entryX = right;
                        entryEdge = RIGHT;
                        exitEdge = LEFT;
                        pathCrossedBoundary = true;
                    }

                }
            } else { // Both points are inside the rect.
                startX = previousPoint.x;
                startY = previousPoint.y;
                endX = nextPoint.x;
                endY = nextPoint.y;
            }

            if (underConsideration) {
                area += (startY + endY) / 2 * (startX - endX);
            }

            // On the closing step of a path that started inside, the saved first exit pairs with
            // the last entry.
            if (i == boundaryPoints.size() && firstPointInside){ // Close the first exit at the end of the path.
                exitX = firstExitX;
                exitEdge = firstExitEdge;
                pathCrossedBoundary = true;
            }


            // Closes the clipped curve by walking the rect edges from exit to entry: top in
            // increasing x, then right, then bottom in decreasing x, then left. Vertical edges add
            // nothing, so only top and bottom runs appear, each as minus run times edge y.
            // Example: exit on TOP at x = 3, entry on TOP at x = 7, top = 2 subtracts 8.
            if (pathCrossedBoundary) {

                // Add the rect edges between exit and entry point.
                if (entryEdge == TOP && exitEdge == TOP) {
                    area -= (entryX - exitX) * top;

                } else if (entryEdge == BOTTOM && exitEdge == BOTTOM) {
                    area -= (entryX - exitX) * bottom;

                } else if (entryEdge != exitEdge) {

                    // From a TOP exit the walk finishes the top to the right corner. It then runs
                    // along the bottom to a BOTTOM entry, or across the whole bottom for a LEFT
                    // entry. A RIGHT entry needs nothing more.
                    if (exitEdge == TOP) {
                        area -= (right - exitX) * top;
                        if (entryEdge == BOTTOM) {
                            area -= (entryX - right) * bottom;
                        } else if (entryEdge == LEFT) {
                            area -= (left - right) * bottom;
                        }

                    } else if (exitEdge == RIGHT) {
                        // From RIGHT the walk runs along the bottom to a BOTTOM entry, or across
                        // the whole bottom otherwise. For a TOP entry it then runs along the top
                        // from left to the entry.
                        area -= (entryEdge == BOTTOM ? entryX - right : left - right) * bottom;
                        if (entryEdge == TOP) {
                            area -= (entryX - left) * top;
                        }

                    } else if (exitEdge == BOTTOM) {
                        // From BOTTOM the walk runs left to the corner. It then runs along the top
                        // to a TOP entry, or across the whole top for a RIGHT entry.
                        area -= (left - exitX) * bottom;
                        if (entryEdge == TOP) {
                            area -= (entryX - left) * top;
                        }
                        if (entryEdge == RIGHT) {
                            area -= (right - left) * top;
                        }

                    } else if (exitEdge == LEFT) {
                        // From LEFT the walk runs along the top to a TOP entry. Otherwise it
                        // crosses the whole top, and for a BOTTOM entry runs back along the
                        // bottom.
                        if (entryEdge == TOP) {
                            area -= (entryX - left) * top;
                        } else {
                            area -= (right - left) * top;
                        }
                        if (entryEdge == BOTTOM) {
                            area -= (entryX - right) * bottom;
                        }
                    }
                }

            }

            previousPoint = nextPoint;
        }

        return area;
    }


}
