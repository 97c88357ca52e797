package nl.teltevex.topogps.dialog;

/**
 * Told which button of a CancelOkDialog was pressed; dialogID is the id the dialog was made with.
 */
public interface CancelOkDialogListener {
    void didPressCancel(int dialogID);

    void didPressOk(int dialogID);
}
