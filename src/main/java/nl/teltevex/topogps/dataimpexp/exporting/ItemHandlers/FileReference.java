/*
 * Both fields are final and set only by the constructor; nothing checks them for null.
 */
package nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers;

/** An exported file: its path in the export and the name to show for it. */
public class FileReference {
    public final String path;
    public final String name;

    public FileReference(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
