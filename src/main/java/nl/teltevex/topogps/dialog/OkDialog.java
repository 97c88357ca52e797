package nl.teltevex.topogps.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A message with an optional title and one button that closes it.
 */
public class OkDialog extends DialogFragment {

    protected static final String TITLE_KEY = "title";
    protected static final String MESSAGE_KEY = "message";
    protected static final String CANCEL_KEY = "cancel";
    protected static final String OK_KEY = "ok";
    protected static final String DIALOG_ID_KEY = "dialogID";

    public static OkDialog newInstance(String title, String message, String ok, int dialogID) {
        OkDialog dialog = new OkDialog();
        dialog.setArguments(arguments(title, message, null, ok, dialogID));
        return dialog;
    }

    protected static Bundle arguments(String title, String message, String cancel, String ok, int dialogID) {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE_KEY, title);
        arguments.putString(MESSAGE_KEY, message);
        arguments.putString(CANCEL_KEY, cancel);
        arguments.putString(OK_KEY, ok);
        arguments.putInt(DIALOG_ID_KEY, dialogID);
        return arguments;
    }

    /**
     * Shows the dialog unless the fragment manager is missing or has already saved its state.
     */
    public void showIfPossible(FragmentManager fragmentManager, String tag) {
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            show(fragmentManager, tag);
        }
    }

    protected int getDialogID() {
        return requireArguments().getInt(DIALOG_ID_KEY);
    }

    protected AlertDialog.Builder createBuilder() {
        Bundle arguments = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(arguments.getString(MESSAGE_KEY))
                .setPositiveButton(arguments.getString(OK_KEY), null);
        if (arguments.getString(TITLE_KEY) != null) {
            builder.setTitle(arguments.getString(TITLE_KEY));
        }
        return builder;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createBuilder().create();
    }
}
