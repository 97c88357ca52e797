package nl.teltevex.topogps.dialog;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * A message with Cancel and OK. The buttons go to the listener that was set, else to the host
 * activity when it is a CancelOkDialogListener; closing the dialog otherwise counts as Cancel.
 */
public class CancelOkDialog extends OkDialog {

    private CancelOkDialogListener listener = null;

    public static CancelOkDialog newInstance(String message, String cancel, String ok, int dialogID) {
        return newInstance(null, message, cancel, ok, dialogID);
    }

    public static CancelOkDialog newInstance(String title, String message, String cancel, String ok, int dialogID) {
        CancelOkDialog dialog = new CancelOkDialog();
        dialog.setArguments(arguments(title, message, cancel, ok, dialogID));
        return dialog;
    }

    public void setListener(CancelOkDialogListener listener) {
        this.listener = listener;
    }

    private CancelOkDialogListener getListener() {
        if (listener != null) return listener;
        return getActivity() instanceof CancelOkDialogListener ? (CancelOkDialogListener) getActivity() : null;
    }

    @Override
    protected AlertDialog.Builder createBuilder() {
        return super.createBuilder()
                .setPositiveButton(requireArguments().getString(OK_KEY), (dialog, which) -> {
                    if (getListener() != null) getListener().didPressOk(getDialogID());
                })
                .setNegativeButton(requireArguments().getString(CANCEL_KEY), (dialog, which) -> {
                    if (getListener() != null) getListener().didPressCancel(getDialogID());
                });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (getListener() != null) getListener().didPressCancel(getDialogID());
    }
}
