/*
 * Checks that CancelOkDialog delivers a button press either to the activity hosting it, which
 * implements CancelOkDialogListener, or to a listener set on the dialog, and never to both. Each
 * press is recorded as a string, so one assertion covers which callback ran and with which dialog
 * id. The press helper shows the dialog through the host's fragment manager, runs the main looper
 * so the dialog exists, clicks the button, then runs the looper again so the callback is
 * delivered.
 */
package nl.teltevex.topogps.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CancelOkDialogTest {

    /**
     * Records each callback as the button name followed by the dialog id, so a press of OK on
     * dialog 5 leaves "ok5".
     */
    public static class Host extends AppCompatActivity implements CancelOkDialogListener {
        final StringBuilder pressed = new StringBuilder();

        @Override
        public void didPressCancel(int dialogID) {
            pressed.append("cancel").append(dialogID);
        }

        @Override
        public void didPressOk(int dialogID) {
            pressed.append("ok").append(dialogID);
        }
    }

    private static void press(Host host, CancelOkDialog dialog, int button) {
        dialog.showIfPossible(host.getSupportFragmentManager(), "dialog");
        // Showing a fragment dialog is posted to the main looper, so the looper is run before the
        // latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okReachesTheHostActivityWithoutListener() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        press(host, CancelOkDialog.newInstance("Remove?", "Cancel", "Remove", 5), DialogInterface.BUTTON_POSITIVE);
        assertEquals("ok5", host.pressed.toString());
    }

    @Test
    public void aSetListenerGetsThePressInsteadOfTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Created with new and never started, so it only serves as a listener object with its own
        // record of presses.
        Host other = new Host();
        CancelOkDialog dialog = CancelOkDialog.newInstance("Warning", "Really?", "Cancel", "Remove", 2);
        dialog.setListener(other);
        press(host, dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancel2", other.pressed.toString());
        // The host's empty record shows that a set listener replaces the host rather than being
        // called alongside it.
        assertEquals("", host.pressed.toString());
    }
}
