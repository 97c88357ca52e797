/*
 * Base for the format readers. parse(File) clears the found-data flag, records the source file
 * unless one is already set, wraps the file in a buffered ProgressInputStream sized to the file
 * length and hands it to the subclass's parse. Subclasses report results through didReadRoute,
 * didReadWaypoints and didFindLinkToOtherFile, which set the flag and forward to whichever
 * listener is set; a missing listener is skipped. The setters have to be called before parse,
 * since parse and the report methods read the fields as they stand, and the suggested properties
 * supply a fallback route description and title.
 */
package nl.teltevex.topogps.dataimpexp.dataformats;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import nl.teltevex.topogps.dataimpexp.importing.SuggestedImportProperties;
import nl.teltevex.topogps.dataimpexp.tools.ProgressInputStream;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Reads one file and hands what it finds to the listeners while reading. A caller sets the
 * listeners, then calls parse(File); every error of the format (XmlPullParserException,
 * InvalidXMLRootElementException, CSVParserException, ...) is thrown on to it unchanged.
 */
public abstract class BaseParser {

    private ParserListener listener = null;
    private ParserArchiveManagerListener archiveManagerListener = null;
    /**
     * Protected, so subclasses call it directly rather than through a did-method; folder push and
     * pop therefore never set didFoundData.
     */
    protected ParserFolderManagerListener folderManagerListener = null;
    private SuggestedImportProperties suggestedImportProperties = null;
    /** Folder that relative image paths in the file are resolved against (the extracted archive). */
    protected File baseImageFilePath = null;
    /** The file being read; links in it are relative to its folder. */
    protected File sourceFilePath = null;
    private boolean didFoundData = false;

    protected abstract void parse(ProgressInputStream inputStream) throws Exception;

    public void parse(File file) throws Exception {
        didFoundData = false;
        // Set only when still null, so a second parse of another file by the same instance keeps
        // the first file's path unless setSourceFilePath is called in between.
        if (sourceFilePath == null) sourceFilePath = file;
        try (ProgressInputStream inputStream = new ProgressInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // The file length lets the stream report progress as a fraction of the file.
            inputStream.setLength(file.length());
            inputStream.setListener(progress -> {
                // The lambda reads the listener field on every update, so a listener replaced
                // during parsing receives the later progress.
                if (listener != null) listener.parserDidUpdateProgress(progress);
            });
            // The stream is closed by try-with-resources even when the subclass throws, and the
            // exception still reaches the caller.
            parse(inputStream);
        }
    }

    public void setSuggestedImportProperties(SuggestedImportProperties suggestedImportProperties) {
        this.suggestedImportProperties = suggestedImportProperties;
    }

    public void setListener(ParserListener listener) {
        this.listener = listener;
    }

    public void setBaseImageFilePath(File baseImageFilePath) {
        this.baseImageFilePath = baseImageFilePath;
    }

    public void setArchiveManagerListener(ParserArchiveManagerListener archiveManagerListener) {
        this.archiveManagerListener = archiveManagerListener;
    }

    public void setFolderManagerListener(ParserFolderManagerListener folderManagerListener) {
        this.folderManagerListener = folderManagerListener;
    }

    public void setSourceFilePath(File sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    /** True once the last parse reported a route, waypoints or a link to another file. */
    public boolean didFoundData() {
        return didFoundData;
    }

    protected void didReadWaypoints(FList<Waypoint> waypoints, String title) {
        didFoundData = true;
        if (listener != null) listener.parserDidReadWaypoints(waypoints, title);
    }

    /** A route without a description of its own gets the suggested one. */
    protected void didReadRoute(Route route) {
        didFoundData = true;
        // Replaced only when the route's own description is null or empty and suggested properties
        // exist; the suggested description itself may be null.
        if (StringTools.isNullOrEmpty(route.getDescription()) && suggestedImportProperties != null) {
            route.setDescription(suggestedImportProperties.description);
        }
        if (listener != null) listener.parserDidReadRoute(route);
    }

    protected void didFindLinkToOtherFile(String path, String proposedName) {
        didFoundData = true;
        // The flag is set even when no archive listener is attached.
        if (archiveManagerListener != null) archiveManagerListener.parserDidFoundLinkToOtherFilesInArchive(path, proposedName);
    }

    /** The suggested title, else the file's name without its extension. */
    protected String getSuggestedTitle() {
        // An empty suggested title falls through to the file name, e.g. track.gpx gives track;
        // null when no source file is known.
        if (suggestedImportProperties != null && !StringTools.isNullOrEmpty(suggestedImportProperties.title)) {
            return suggestedImportProperties.title;
        }
        return sourceFilePath == null ? null : StringTools.stripExtension(sourceFilePath.getName());
    }
}
