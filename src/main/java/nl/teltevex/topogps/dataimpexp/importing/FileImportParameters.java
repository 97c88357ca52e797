/*
 * All fields but suggestedImportProperties are final; that one starts null and can be set after
 * construction.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import java.io.File;

/** One file to import: where it lies, its name (the path inside an archive) and its extension. */
public class FileImportParameters {
    public final File dataPath;
    /**
     * The length is kept as given, not read from dataPath.
     */
    public final long length;
    public final String filename;
    public final String fileExtension;
    public SuggestedImportProperties suggestedImportProperties = null;

    public FileImportParameters(File dataPath, long length, String filename, String fileExtension) {
        this.dataPath = dataPath;
        this.length = length;
        this.filename = filename;
        this.fileExtension = fileExtension;
    }
}
