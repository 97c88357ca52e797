/*
 * Checks that a license checker set up while offline shows no not-licensed dialog, and that it
 * shows the dialog once it is told the network is back. The dialog is found by its fragment tag on
 * the activity's support fragment manager.
 */
package nl.teltevex.topogps.misc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topogps.table.FragmentListActivity;
import nl.teltevex.topogps.tools.network.NetworkConnection;

@RunWith(RobolectricTestRunner.class)
public class MyLicenseCheckerTest {

    @Test
    public void refusalShowsTheNotLicensedDialogOnceOnline() {
        FragmentListActivity activity = Robolectric.buildActivity(FragmentListActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection when the
        // checker is set up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyLicenseChecker checker = new MyLicenseChecker(activity, NetworkConnection.getInstance(activity));
        checker.setup();
        // Idling the main looper runs the work posted during setup, including any fragment
        // transaction, before the tag is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("notLicensed"));

        checker.didChangeNetworkConnection(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("notLicensed"));
        checker.destroy();
    }
}
