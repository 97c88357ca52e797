/*
 * Maps between plot-space values and canvas pixels for fixed bounds and a fixed canvas size.
 * Construction throws IllegalArgumentException when either bounds dimension or either canvas
 * dimension is not positive. xy and plotPoint are inverse mappings.
 */
package nl.teltevex.topogps.plot;

import android.graphics.PointF;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

public class PlotWindow {
    private final PlotBounds bounds;
    private final CanvasSize size;

    public PlotWindow(PlotBounds bounds, CanvasSize size) throws IllegalArgumentException {
        // Check if the bounds have positive dimensions
        if (bounds.getX().getWidth() <= 0 || bounds.getY().getWidth() <= 0){
            throw new IllegalArgumentException("Invalid bounds");
        }
        if (size.width <=0 || size.height <= 0){
            throw new IllegalArgumentException("Invalid size");

        }
        this.bounds = new PlotBounds(bounds);
        this.size = new CanvasSize(size);
    }

    public PlotBounds getBounds() {
        return bounds;
    }

    public CanvasSize getSize() {
        return size;
    }

    public PointF xy(PlotPoint p){
        float x = (float) (size.width * ((p.getX().value - bounds.getX().min) / bounds.getX().getWidth()));
        // Pixel y counts down from the top, so the y max maps to 0 and the y min to the canvas
        // height. Example: y range 0..100 on 200 px puts 25 at (100-25)/100*200 = 150.
        float y = (float) (size.height * ((bounds.getY().max - p.getY().value) / bounds.getY().getWidth()));
        return new PointF(x,y);
    }

    public PlotPoint plotPoint(DBPoint p)
    {
        // Undoes xy, turning a canvas position back into plot values with null accuracy; y is
        // flipped the same way.
        double x = bounds.getX().min + p.x / size.width * bounds.getX().getWidth();
        double y = bounds.getY().max - p.y / size.height * bounds.getY().getWidth();
        return new PlotPoint(new PlotNumber(x, null), new PlotNumber(y, null));
    }
}
