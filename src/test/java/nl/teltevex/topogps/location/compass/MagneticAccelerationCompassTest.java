/*
 * Checks MagneticAccelerationCompass: the heading it computes from accelerometer and magnetometer
 * events, the declination it adds once it has a location, and when it asks for calibration.
 * compass() registers shadow sensors, builds the compass, sets the averaging time to zero so that
 * each event pair yields an unsmoothed heading, records the headings its listener receives, and
 * activates it. send always delivers gravity first and then the field.
 */
package nl.teltevex.topogps.location.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MagneticAccelerationCompassTest {

    private final List<Float> headings = new ArrayList<>();
    private Sensor accelerometer, magnetometer;
    private ShadowSensorManager sensors;

    private MagneticAccelerationCompass compass() {
        sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The sensors are registered before the compass is built and activated, so that it can
        // find them and listen to them.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        MagneticAccelerationCompass compass = new MagneticAccelerationCompass(RuntimeEnvironment.getApplication());
        compass.setAverageTime(0);
        compass.addCompassListener(new CompassListener() {
            @Override public void didUpdateCompasHeading(float headingInDegrees) { headings.add(headingInDegrees); }
            @Override public void didUpdateCompassSensorAccuracy(SensorType sensorType, SensorAccuracy sensorAccuracy) { }
        });
        compass.activate();
        return compass;
    }

    /** Device lying flat; the field points north and down, given in device axes. */
    private void send(float fieldX, float fieldY) {
        // Gravity along +z alone means the device lies flat, face up.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        // A z of −40 makes the field point down, and (0, 20, −40) has a magnitude of about 44.7
        // µT, within the range of the Earth's field.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{fieldX, fieldY, -40}).build());
    }

    @Test
    public void headingFollowsTheFieldAndAddsTheDeclination() {
        MagneticAccelerationCompass compass = compass();
        // The field lies along the device's top, so the top points to magnetic north and the
        // heading is 0.
        send(0, 20);
        assertEquals(0, headings.get(headings.size() - 1), 0.01);
        // North lies to the left of the device's top: it points east.
        send(-20, 0);
        assertEquals(90, compass.getCurrentHeading(), 0.01);
        assertEquals(90, headings.get(headings.size() - 1), 0.01);

        Location location = new Location("gps");
        location.setLatitude(52);
        location.setLongitude(5);
        location.setTime(1_700_000_000_000L);
        compass.setLocation(location);
        send(-20, 0);
        // Computed for the same place and time at altitude 0; it must exceed 0.5 degrees, so that
        // a heading with the declination added can be told apart from one without.
        float declination = new GeomagneticField(52, 5, 0, 1_700_000_000_000L).getDeclination();
        assertTrue(Math.abs(declination) > 0.5);
        assertEquals(90 + declination, compass.getCurrentHeading(), 0.01);
    }

    @Test
    public void calibrationIsNeededForALowAccuracyOrAFieldTheEarthDoesNotHave() {
        MagneticAccelerationCompass compass = compass();
        send(-20, 0);
        assertFalse(compass.shouldShowCompassCalibrationPopup());
        // (−200, 0, −40) has a magnitude of about 204 µT, far beyond the roughly 25–65 µT of the
        // Earth's field.
        send(-200, 0);
        assertTrue(compass.shouldShowCompassCalibrationPopup());
        send(-20, 0);
        // The field is back to a normal strength, yet the low accuracy reported for the
        // magnetometer still calls for calibration.
        compass.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertTrue(compass.shouldShowCompassCalibrationPopup());
    }
}
