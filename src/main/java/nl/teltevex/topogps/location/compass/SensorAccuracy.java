/*
 * Sensor accuracy levels in the order of Android's status values 0 to 3, which the compass relies
 * on when indexing.
 */
package nl.teltevex.topogps.location.compass;

/** Accuracy of a sensor, as Android's SENSOR_STATUS_* values report it. */
public enum SensorAccuracy {
    UNRELIABLE,
    LOW,
    MEDIUM,
    HIGH
}
