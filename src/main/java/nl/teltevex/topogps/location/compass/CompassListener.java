/*
 * Callback pair that compasses use to report to screens such as PositionActivity and
 * CompassCalibrationActivity.
 */
package nl.teltevex.topogps.location.compass;

/** Receives compass headings (degrees clockwise from north) and sensor accuracy changes. */
public interface CompassListener {
    void didUpdateCompasHeading(float headingInDegrees);

    void didUpdateCompassSensorAccuracy(SensorType sensorType, SensorAccuracy sensorAccuracy);
}
