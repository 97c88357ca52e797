/*
 * Holds a path segment whose points are stored relative to an integer offset, the floored
 * coordinates of the first added point. The offset is added back when drawing, through a canvas
 * translate, and when measuring distance. drawInCanvas runs on a canvas already scaled by scale,
 * so stroke width and connector radius are divided by scale to keep their on-screen size. On
 * Lollipop and later each point gets a round connector and consecutive points are joined by lines.
 * Earlier versions draw no connectors and instead extend each line past the previous point by the
 * radius. getMinimalSquaredDistance finds the closest consecutive pair of points to a test point.
 */
package nl.teltevex.topogps.paths;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

import java.util.Iterator;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.FPair;

public class PathSegmentScaled extends PathSegment
{

    /**
     * E.g. a first point (1023.7, 512.2) gives offset (1023, 512) and a stored point (0.7, 0.2).
     */
    private int offsetX = 0;
    private int offsetY = 0;

    public PathSegmentScaled(PathPaint pathPaint)
    {
        super(pathPaint);
    }

    public PathSegmentScaled(PathPaint pathPaint, int numPoints)
    {
        super(pathPaint, numPoints);
    }

    @Override
    public void addPoint(DBPoint pt)
    {
        // Only the first point sets the offset; later points reuse it, so all stored points share
        // one origin.
        if (points.size() == 0)
        {
            offsetX = (int) Math.floor(pt.x);
            offsetY = (int) Math.floor(pt.y);
        }
        points.add(new DBPoint (pt.x-offsetX,pt.y-offsetY));

    }

    @Override
    public void drawInCanvas(Canvas c, double scale, int deltaLeft, int deltaTop)
    {
        if (points.size() == 0)
            return;

        // Copies are taken so changing the stroke width leaves the shared paints as they are.
        Paint connectorPaint = new Paint(pathPaint.getConnectorPaint());
        Paint curvePaint = new Paint(pathPaint.getPathPaint());
        // E.g. a width of 6 at scale 2 becomes 3 canvas units, which the scaled canvas shows as 6
        // pixels.
        float strokeWidth = curvePaint.getStrokeWidth() / (float)scale;

        curvePaint.setStrokeWidth(strokeWidth);
        float radius = pathPaint.getLineWidth()/2F/(float)scale;
        boolean isLollipop21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Before Lollipop the radius only sets how far each line is extended, shortened to 80
        // percent.
        if (!isLollipop21) radius *= 0.80;
        DBPoint previousPoint = null;

        // Adding the offset and subtracting the layer deltas moves the relative points to their
        // place on the canvas; the matching translate at the end undoes this.
        c.translate(offsetX-deltaLeft,offsetY-deltaTop);
        for (DBPoint pt : points)
        {
            if (isLollipop21)
            {
                c.drawCircle((float) pt.x, (float) pt.y, radius, connectorPaint);
                if (pt != null && previousPoint != null)
                {
                    c.drawLine((float) pt.x, (float) pt.y, (float) previousPoint.x, (float) previousPoint.y, curvePaint);
                }
            }
            else
            {
                if (pt != null && previousPoint != null)
                {
                    float deltaX = (float)(previousPoint.x - pt.x);
                    float deltaY = (float)(previousPoint.y - pt.y);
                    float controlX,controlY;
                    // Axis-aligned steps take the sign of the delta and skip the square root;
                    // otherwise the delta is scaled to length radius, e.g. delta (3, 4) with
                    // radius 2 gives distance 5 and control (1.2, 1.6).
                    if (deltaY == 0F)
                    {
                        controlY = 0F;
                        controlX = Math.signum(deltaX) * radius;
                    }
                    else if (deltaX == 0F)
                    {
                        controlX = 0F;
                        controlY = Math.signum(deltaY) * radius;
                    }
                    else
                    {
                        float distance = (float) Math.sqrt(deltaX*deltaX + deltaY*deltaY);
                        controlX = radius * deltaX / distance;
                        controlY = radius * deltaY / distance;
                    }

                    c.drawLine ((float)(pt.x),(float)(pt.y),
                                (float)previousPoint.x+controlX,
                                (float)previousPoint.y+controlY,
                            curvePaint);
                }
            }
            previousPoint = pt;
        }
        c.translate(-offsetX+deltaLeft,-offsetY+deltaTop);
    }

    @Override
    public double getMinimalSquaredDistance(DBPoint testPoint)
    {
        // An empty segment returns MAX_VALUE so any real distance compares smaller; a single point
        // has no pair and also returns MAX_VALUE.
        if (points.size() == 0)
            return Double.MAX_VALUE;

        Iterator<DBPoint> iterator = points.iterator();
        double minimalDistance = Double.MAX_VALUE;

        DBPoint rawStartPoint = iterator.next();
        DBPoint startPoint = new DBPoint(rawStartPoint);
        // The offset is added back so distances use the same absolute coordinates as testPoint.
        startPoint = new DBPoint (startPoint.x+offsetX,startPoint.y+offsetY);

        while (iterator.hasNext())
        {
            DBPoint rawEndPoint = iterator.next();
            DBPoint endPoint = new DBPoint(rawEndPoint);

            endPoint = new DBPoint (endPoint.x+offsetX,endPoint.y+offsetY);

            FPair<DBPoint,DBPoint> segment = new FPair<>(startPoint,endPoint);


            double segmentDistance = Distance.euclideanSquared(testPoint,segment);
            if (segmentDistance < minimalDistance)
            {
                minimalDistance = segmentDistance;
            }

            startPoint = endPoint;
        }
        return minimalDistance;
    }
}
