/*
 * Names the sensor whose accuracy a compass reports to its listeners.
 */
package nl.teltevex.topogps.location.compass;

/** The sensors a compass reads. */
public enum SensorType {
    ACCELEROMETER,
    MAGNETIC_FIELD,
    ROTATION_VECTOR
}
