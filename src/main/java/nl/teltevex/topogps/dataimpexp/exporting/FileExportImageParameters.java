/*
 * Two independent public flags, both false by default.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

/** Whether the waypoints' images are shared as files of their own, or put into the archive. */
public class FileExportImageParameters {
    public boolean includeImagesSeparately = false;
    public boolean includeImagesInCompressedFile = false;
}
