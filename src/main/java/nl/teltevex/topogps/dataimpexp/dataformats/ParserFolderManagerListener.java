/*
 * Subclasses of BaseParser call this listener directly through a protected field; these calls
 * never set didFoundData.
 */
package nl.teltevex.topogps.dataimpexp.dataformats;

/**
 * Told when the parser enters and leaves a folder of the file; routes and waypoints reported in
 * between belong to that folder.
 */
public interface ParserFolderManagerListener {
    void parserDidPushFolder(String folderName, String folderAttributeTitle);

    void parserDidPopFolder();
}
