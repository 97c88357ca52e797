/*
 * Screen built in code from two text views: the fixed calibration instructions and a line showing
 * the magnetometer accuracy. It owns its own MagneticAccelerationCompass, which runs only between
 * onStart and onStop and reports accuracy changes through the CompassListener callbacks. Headings
 * are ignored. The static popup is how other activities lead into this screen.
 */
package nl.teltevex.topogps.location.compass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.tools.ActivityTools;

/**
 * Tells how to calibrate the compass and shows the accuracy the magnetometer reports meanwhile.
 */
public class CompassCalibrationActivity extends AppCompatActivity implements CompassListener {

    private MagneticAccelerationCompass compass;
    private TextView accuracyView;

    /** Asks whether to calibrate; yes opens this screen. */
    public static void showCompassCalibrationPopup(Activity activity) {
        // Cancel has no listener and only closes the dialog, while the positive button starts this
        // activity from the calling one.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.compass_calibrationTitle)
                .setMessage(R.string.compass_calibrationNeeded)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.compass_calibrate, (dialog, which) -> activity.startActivity(new Intent(activity, CompassCalibrationActivity.class)))
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.compass_calibrationTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // 16 points, converted to pixels, give the outer margin and the gap above the accuracy
        // line.
        int padding = new DisplayProperties(this).pointsToPixels(16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView instructions = new TextView(this);
        instructions.setText(R.string.compass_calibrationInstructions);
        accuracyView = new TextView(this);
        accuracyView.setPadding(0, padding, 0, 0);
        layout.addView(instructions);
        layout.addView(accuracyView);
        setContentView(layout);
        // Created once for each activity, while its sensors are switched on and off with onStart
        // and onStop.
        compass = new MagneticAccelerationCompass(this);
        compass.addCompassListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        compass.activate();
    }

    @Override
    protected void onStop() {
        compass.deactivate();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ActivityTools.finishOnUp(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void didUpdateCompasHeading(float headingInDegrees) {
    }

    @Override
    public void didUpdateCompassSensorAccuracy(SensorType sensorType, SensorAccuracy sensorAccuracy) {
        // Reports from other sensors are skipped, because only the magnetometer's accuracy is
        // shown.
        if (sensorType != SensorType.MAGNETIC_FIELD) return;
        // The string array is indexed by SensorAccuracy ordinal, so its entries must follow the
        // enum's order and count.
        String accuracy = getResources().getStringArray(R.array.compass_accuracies)[sensorAccuracy.ordinal()];
        // compass_accuracy takes the accuracy word as its format argument.
        accuracyView.setText(getString(R.string.compass_accuracy, accuracy));
    }
}
