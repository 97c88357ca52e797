/*
 * Turns accelerometer and magnetometer readings into a true heading for the top of the screen and
 * hands it to CompassListener objects. activate registers this object for both sensors. Each event
 * updates one of two running averages through average. Once both have a value, onSensorChanged
 * remaps the rotation matrix for displayRotation, converts its azimuth to degrees and adds the
 * declination. The declination comes from setLocation, or at activation from the stored last known
 * position. Accuracy reports go straight to the listeners, and the magnetometer's also feeds
 * shouldShowCompassCalibrationPopup together with the averaged field strength.
 */
package nl.teltevex.topogps.location.compass;

import android.app.Activity;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.Angle;

/**
 * Compass from the accelerometer and the magnetometer: the heading of the top of the screen in
 * degrees clockwise from true north (magnetic heading plus the declination at the last known
 * position). Both sensor vectors are averaged over the average time.
 */
public class MagneticAccelerationCompass implements SensorEventListener {

    /** The earth's field lies between about 25 and 65 microtesla; outside it the sensor is disturbed. */
    private static final float MIN_FIELD_STRENGTH = 20, MAX_FIELD_STRENGTH = 70;

    private final Context context;
    private final SensorManager sensorManager;
    /**
     * A copy-on-write list, so a listener may add or remove listeners during a callback without
     * disturbing the loop that is calling it.
     */
    private final CopyOnWriteArrayList<CompassListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Running averages of the last sensor vectors; they only mean something while the matching
     * time is not -1.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /** Sensor timestamps (ns) of the last values; -1 while there is none. */
    private long gravityTime = -1, geomagneticTime = -1;
    /**
     * The default of 250 ms holds until setAverageTime is called.
     */
    private int averageTimeInMS = 250;
    /**
     * Stays ROTATION_0 until updateInterfaceOrientation is called.
     */
    private int displayRotation = Surface.ROTATION_0;
    /**
     * Stays 0 until a position is known, so the heading is then the magnetic one.
     */
    private float declination = 0;
    private boolean hasDeclination = false;
    private float currentHeading = 0;
    /**
     * Null until the magnetometer reports an accuracy; until then the calibration check rests on
     * the field strength alone.
     */
    private SensorAccuracy magneticFieldAccuracy = null;
    private boolean active = false;

    public MagneticAccelerationCompass(Context context) {
        // Only the application context is kept, so the compass does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void addCompassListener(CompassListener listener) {
        listeners.addIfAbsent(listener);
    }

    /** 0 hands on every sensor value as it is. */
    public void setAverageTime(int averageTimeInMS) {
        this.averageTimeInMS = averageTimeInMS;
    }

    /** Does nothing when the device lacks one of the two sensors. */
    public void activate() {
        // The active flag keeps a second activate from registering twice; it is only set once
        // sensorManager is known to be non-null, which is why deactivate needs no null check.
        if (active || sensorManager == null) return;
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer == null || magnetometer == null) return;
        active = true;
        // A declination set by an earlier setLocation is kept rather than replaced by the stored
        // position.
        if (!hasDeclination) {
            DBPoint position = TopoGPSApp.getInstance(context).getPreferences().getLastKnownPositionWGS();
            // The stored position is used with altitude 0 and the current time.
            if (position != null) setDeclination(position.x, position.y, 0, System.currentTimeMillis());
        }
        // Both sensors report to this same object, and onSensorChanged tells them apart by sensor
        // type.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void deactivate() {
        if (!active) return;
        active = false;
        sensorManager.unregisterListener(this);
        // Resetting the times makes the next activation wait for both sensors again and take their
        // first values unblended, instead of averaging with stale vectors.
        gravityTime = -1;
        geomagneticTime = -1;
    }

    public float getCurrentHeading() {
        return currentHeading;
    }

    /** The declination follows the own position. */
    public void setLocation(Location location) {
        setDeclination(location.getLatitude(), location.getLongitude(), location.hasAltitude() ? location.getAltitude() : 0, location.getTime());
    }

    private void setDeclination(double lat, double lon, double altitude, long timeInMS) {
        declination = new GeomagneticField((float) lat, (float) lon, (float) altitude, timeInMS).getDeclination();
        hasDeclination = true;
    }

    /** The heading is that of the top of the screen in the activity's current rotation. */
    public void updateInterfaceOrientation(Activity activity) {
        displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /** The magnetometer reports a low accuracy, or measures a field the earth does not have. */
    public boolean shouldShowCompassCalibrationPopup() {
        if (magneticFieldAccuracy == SensorAccuracy.UNRELIABLE || magneticFieldAccuracy == SensorAccuracy.LOW) return true;
        // With no magnetometer value yet there is nothing to judge, so no popup.
        if (geomagneticTime < 0) return false;
        // Length of the averaged field vector in microtesla: for example (30, 0, -40) gives 50 and
        // passes, while (60, 0, -50) gives about 78.1 and asks for calibration.
        double strength = Math.sqrt(geomagnetic[0] * geomagnetic[0] + geomagnetic[1] * geomagnetic[1] + geomagnetic[2] * geomagnetic[2]);
        return strength < MIN_FIELD_STRENGTH || strength > MAX_FIELD_STRENGTH;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravityTime = average(gravity, event.values, gravityTime, event.timestamp);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagneticTime = average(geomagnetic, event.values, geomagneticTime, event.timestamp);
        }
        // No heading until both sensors have delivered at least one value since activation.
        if (gravityTime < 0 || geomagneticTime < 0) return;
        float[] rotation = new float[9];
        // getRotationMatrix returns false when the vectors give no usable orientation, for
        // instance in free fall; the last heading is then kept and no listener is called.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) return;
        float[] screenRotation = new float[9];
        // The device axes are remapped so that the azimuth belongs to the top of the screen in the
        // current rotation; ROTATION_0 and any other value use the matrix unchanged.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, screenRotation);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, screenRotation);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, screenRotation);
                break;
            default:
                screenRotation = rotation;
        }
        // The azimuth is in radians between -π and π. For example, -0.5236 rad is -30°, and with a
        // declination of 2° that gives -28° before Angle.mapTo0to360.
        float azimuth = SensorManager.getOrientation(screenRotation, new float[3])[0];
        currentHeading = Angle.mapTo0to360((float) Math.toDegrees(azimuth) + declination);
        for (CompassListener listener : listeners) {
            listener.didUpdateCompasHeading(currentHeading);
        }
    }

    /** Exponential average: a new value weighs dt / (averageTime + dt); the first is taken as it is. */
    private long average(float[] average, float[] values, long lastTime, long time) {
        double dt = (time - lastTime) / 1e6;
        // dt is converted from nanoseconds to milliseconds. With 20 ms between events and an
        // average time of 250 ms, the weight is 20 / 270 ≈ 0.074. A timestamp that goes backwards
        // gives dt 0, so the value is ignored. The first value, or an average time of 0 or less,
        // gives weight 1.
        float weight = lastTime < 0 || averageTimeInMS <= 0 ? 1 : (float) (Math.max(dt, 0) / (averageTimeInMS + Math.max(dt, 0)));
        for (int i = 0; i < 3; i++) {
            average[i] += weight * (values[i] - average[i]);
        }
        // Kept non-negative, because -1 means no value in the time fields.
        return Math.max(time, 0);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Any sensor that is not the accelerometer is taken as the magnetometer; those are the
        // only two registered.
        SensorType type = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? SensorType.ACCELEROMETER : SensorType.MAGNETIC_FIELD;
        // The status is clamped to 0..3 and used as an index into SensorAccuracy, whose order must
        // match the SENSOR_STATUS constants; a status below 0, such as no contact, becomes
        // UNRELIABLE.
        SensorAccuracy sensorAccuracy = SensorAccuracy.values()[Math.max(SensorManager.SENSOR_STATUS_UNRELIABLE, Math.min(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, accuracy))];
        if (type == SensorType.MAGNETIC_FIELD) magneticFieldAccuracy = sensorAccuracy;
        for (CompassListener listener : listeners) {
            listener.didUpdateCompassSensorAccuracy(type, sensorAccuracy);
        }
    }
}
