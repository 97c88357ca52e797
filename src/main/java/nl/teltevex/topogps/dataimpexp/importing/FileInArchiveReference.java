/*
 * path and name are final; folderTree starts as an empty mutable list, to be filled with the
 * folders the link was found in.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import nl.teltevex.topogps.tools.functional.FList;

/** A link found in an archive's file to another file in it, with the folders it was found in. */
public class FileInArchiveReference {
    public final String path;
    public final String name;
    public FList<String> folderTree = new FList<>();

    public FileInArchiveReference(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
