/*
 * Computes which grid lines and grid cells of an XY coordinate system fall inside a view rectangle
 * given in tile coordinates. The constructor pads the rectangle, maps its four corners through the
 * supplied function, and takes their extent clamped to the given X and Y ranges. It then snaps
 * that extent outward to multiples of the grid width, kept within the outermost grid lines inside
 * those ranges. The getters only step through the stored bounds by the grid width, so all the
 * arithmetic happens once per instance.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.plot.Bounds;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Mapper;

public class GridBoundingBox
{
    //
    // This class will compute a guaranteed minimal bounding rectangle in XY-coordinates
    // From a (view-) rectangle in the tile layer
    // And it will construct an instance to describe its contents.
    //

    double minX;
    double maxX;
    double minY;
    double maxY;

    DBPoint gridWidth;

    /**
     * Outermost grid lines inside the allowed ranges; ceil for the minimum and floor for the
     * maximum keep them inside. Example: grid width 1000 and an X range of -500 to 9800 give 0 and
     * 9000.
     */
    double minGridX;
    double maxGridX;
    double minGridY;
    double maxGridY;

    /**
     * View extent snapped outward to the grid, then clamped to the outermost lines above. Example:
     * an X extent of 1250 to 3400 becomes 1000 to 4000.
     */
    double grid_minX;
    double grid_maxX;
    double grid_minY;
    double grid_maxY;

    public GridBoundingBox(DBRect boundingRect, double gridMeasurementFactor, Mapper<DBPoint,DBPoint> func_tilexyToDBxy, DBPoint gridWidth, Bounds xRange, Bounds yRange)
    {
        //
        //  Compute the mininum bounding box (from X, Y coordinates) that will cover the current visible boundaries.
        //  Because the left, bottom, right and top coordinates will NOT in most cases be in direct correspondence
        //  with the movements along the X- and Y-axis, we must first transform the rectangle given in boundingRect
        //  into a transformed rectangle with the min and max points in it.
        //
        DBPoint transformLB = new DBPoint(boundingRect.left - gridMeasurementFactor, boundingRect.top - gridMeasurementFactor);
        DBPoint transformLT = new DBPoint(boundingRect.left - gridMeasurementFactor, boundingRect.bottom + gridMeasurementFactor);
        DBPoint transformRT = new DBPoint(boundingRect.right + gridMeasurementFactor, boundingRect.bottom + gridMeasurementFactor);
        DBPoint transformRB = new DBPoint(boundingRect.right + gridMeasurementFactor, boundingRect.top - gridMeasurementFactor);

        // All four padded corners are mapped, not just two opposite ones, so the extent below
        // holds whichever corner ends up extreme after mapping.
        transformLB = func_tilexyToDBxy.map(transformLB);
        transformRT = func_tilexyToDBxy.map(transformRT);
        transformRB = func_tilexyToDBxy.map(transformRB);
        transformLT = func_tilexyToDBxy.map(transformLT);

        // The minimum and maximum across the four mapped corners, each clamped to its range, give
        // minX through maxY.
        this.minX = bound(min(transformLB.x, transformRT.x, transformRB.x, transformLT.x), xRange.min, xRange.max);
        this.maxX = bound(max(transformLB.x, transformRT.x, transformRB.x, transformLT.x), xRange.min, xRange.max);
        this.minY = bound(min(transformLB.y, transformRT.y, transformRB.y, transformLT.y), yRange.min, yRange.max);
        this.maxY = bound(max(transformLB.y, transformRT.y, transformRB.y, transformLT.y), yRange.min, yRange.max);

        this.gridWidth = new DBPoint(gridWidth);

        this.minGridX = Math.ceil(xRange.min / gridWidth.x) * gridWidth.x;
        this.maxGridX = Math.floor(xRange.max / gridWidth.x) * gridWidth.x;
        this.minGridY = Math.ceil(yRange.min / gridWidth.y) * gridWidth.y;
        this.maxGridY = Math.floor(yRange.max / gridWidth.y) * gridWidth.y;

        this.grid_minX = Math.floor(this.minX / gridWidth.x) * gridWidth.x;
        this.grid_maxX = Math.ceil(this.maxX / gridWidth.x) * gridWidth.x;
        this.grid_minY = Math.floor(this.minY / gridWidth.y) * gridWidth.y;
        this.grid_maxY = Math.ceil(this.maxY / gridWidth.y) * gridWidth.y;

        this.grid_minX = bound(this.grid_minX, this.minGridX, this.maxGridX);
        this.grid_maxX = bound(this.grid_maxX, this.minGridX, this.maxGridX);
        this.grid_minY = bound(this.grid_minY, this.minGridY, this.maxGridY);
        this.grid_maxY = bound(this.grid_maxY, this.minGridY, this.maxGridY);
    }

    public FList<Double> getIntersectingGridXValues()
    {
        //
        // Returns list of Double containing all the intersecting grid lines along the X-axis
        //
        FList<Double> r = new FList<>();

        // With grid_minX 1000, grid_maxX 4000 and a width of 1000, this yields 1000, 2000, 3000
        // and 4000; both ends are included.
        for(double x = this.grid_minX; x<=this.grid_maxX; x+= this.gridWidth.x)
        {
            r.add(x);
        }
        return r;
    }

    public FList<Double> getIntersectingGridYValues()
    {
        //
        // Returns list of Double containing all the intersecting grid lines along the Y-axis
        //
        FList<Double> r = new FList<>();

        // Same stepping as for X, along the Y bounds, including both ends.
        for(double y = this.grid_minY; y<=this.grid_maxY; y+= this.gridWidth.y)
        {
            r.add(y);
        }
        return r;
    }

    public FList<DBPoint> getMinimalGridBoxPositions()
    {
        FList<DBPoint> result = new FList<>();

        // Adds one extra grid step on each side, clamped to the outermost grid lines. Continuing
        // the example, X runs from 0 to 5000, giving six values, and every X is paired with every
        // Y.
        double xMin = bound(this.grid_minX - this.gridWidth.x, this.minGridX, this.maxGridX);
        double xMax = bound(this.grid_maxX + this.gridWidth.x, this.minGridX, this.maxGridX);
        double yMin = bound(this.grid_minY - this.gridWidth.y, this.minGridY, this.maxGridY);
        double yMax = bound(this.grid_maxY + this.gridWidth.y, this.minGridY, this.maxGridY);

        for(double xGrid = xMin; xGrid<=xMax; xGrid+=this.gridWidth.x)
        {
            for(double yGrid = yMin; yGrid<=yMax; yGrid+=this.gridWidth.y)
            {
                result.add(new DBPoint(xGrid, yGrid));
            }
        }

        return result;
    }

    public FList<DBPoint> getCenterGridBoxPositions()
    {
        FList<DBPoint> result = new FList<>();

        // Starts one step below the snapped minimum, stops before the snapped maximum, and adds
        // half a width to each position, giving cell centres. With X from 0 to 4000 in steps of
        // 1000, the centres are 500, 1500, 2500 and 3500.
        double xMin = bound(this.grid_minX - this.gridWidth.x, this.minGridX, this.maxGridX);
        double xMax = bound(this.grid_maxX, this.minGridX, this.maxGridX);
        double yMin = bound(this.grid_minY - this.gridWidth.y, this.minGridY, this.maxGridY);
        double yMax = bound(this.grid_maxY, this.minGridY, this.maxGridY);

        for(double xGrid = xMin; xGrid<xMax; xGrid+=this.gridWidth.x)
        {
            for(double yGrid = yMin; yGrid<yMax; yGrid+=this.gridWidth.y)
            {
                result.add(new DBPoint(xGrid + this.gridWidth.x/2, yGrid + this.gridWidth.y/2));
            }
        }

        return result;
    }

    private double min(double ... values)
    {
        // Starting at Double.MAX_VALUE means any smaller finite value replaces it. NaN never
        // compares smaller, so it is skipped. max mirrors this, starting from -Double.MAX_VALUE.
        double result = Double.MAX_VALUE;

        for(double v:values)
        {
            if(v < result)
            {
                result = v;
            }
        }
        return result;
    }

    private double max(double ... values)
    {
        double result = -Double.MAX_VALUE;

        for(double v:values)
        {
            if(v > result)
            {
                result = v;
            }
        }
        return result;
    }

    private double bound(double v, double min, double max)
    {
        // The lower limit is checked first, so when min exceeds max, a value below min returns
        // min.
        if(v < min)
        {
            return min;
        }
        if(v > max)
        {
            return max;
        }
        return v;
    }
}
