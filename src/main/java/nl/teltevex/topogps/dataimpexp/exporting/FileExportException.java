/*
 * Carries either a message, such as "Cancelled" from shouldContinue, or a wrapped I/O cause.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

/** A failed or cancelled export. */
public class FileExportException extends Exception {
    public FileExportException(String message) {
        super(message);
    }

    public FileExportException(Throwable cause) {
        super(cause);
    }
}
