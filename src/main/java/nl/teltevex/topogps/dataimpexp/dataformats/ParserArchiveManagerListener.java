/*
 * Called from BaseParser.didFindLinkToOtherFile, which also marks the parse as having found data.
 */
package nl.teltevex.topogps.dataimpexp.dataformats;

/**
 * Told of links to other files inside the same archive (a KMZ's network links); path is relative
 * to the archive root.
 */
public interface ParserArchiveManagerListener {
    void parserDidFoundLinkToOtherFilesInArchive(String path, String proposedName);
}
