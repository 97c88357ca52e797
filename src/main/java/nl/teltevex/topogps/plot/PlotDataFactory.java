/*
 * Builds a one-curve PlotData for an altitude, elevation, speed or computed-speed profile. Each
 * method takes the curve from PlotCurveFactory and the axis units from the formatter. The x axis
 * always gets the main length unit, and the y axis gets the main altitude or speed unit.
 */
package nl.teltevex.topogps.plot;

import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.track.RouteTracks;

public class PlotDataFactory {
    public static PlotData createAltitudeDistanceData(RouteTracks t, SystemOfMeasurementFormatter f)
    {
        PlotData result = new PlotData(PlotDataType.ALTITUDE_DISTANCE);

        result.getCurves().add(PlotCurveFactory.createAltitudeDistanceCurve(t, f));
        result.setXAxisUnit(f.getMainLengthUnit());
        result.setYAxisUnit(f.getMainAltitudeUnit());
        return result;
    }

    public static PlotData createElevationDistanceData(RouteTracks t, SystemOfMeasurementFormatter f)
    {

        PlotData result = new PlotData(PlotDataType.ELEVATION_DISTANCE);

        result.getCurves().add(PlotCurveFactory.createElevationDistanceCurve(t,f));
        result.setXAxisUnit(f.getMainLengthUnit());
        result.setYAxisUnit(f.getMainAltitudeUnit());
        return result;
    }

    public static PlotData createSpeedDistanceData(RouteTracks t, SystemOfMeasurementFormatter f)
    {
        PlotData result = new PlotData(PlotDataType.SPEED_DISTANCE);

        result.getCurves().add(PlotCurveFactory.createSpeedDistanceCurve(t, f));
        result.setXAxisUnit(f.getMainLengthUnit());
        result.setYAxisUnit(f.getMainSpeedUnit());
        return result;
    }

    public static PlotData createComputedSpeedDistanceData(RouteTracks t, SystemOfMeasurementFormatter f)
    {

        // Tagged SPEED_DISTANCE like createSpeedDistanceData; only the curve source differs, so
        // the two results cannot be told apart by their type.
        PlotData result = new PlotData(PlotDataType.SPEED_DISTANCE);

        result.getCurves().add(PlotCurveFactory.createComputedSpeedDistanceCurve(t, f));
        result.setXAxisUnit(f.getMainLengthUnit());
        result.setYAxisUnit(f.getMainSpeedUnit());
        return result;
    }

}
