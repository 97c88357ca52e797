/*
 * writesToCompressedFile in FileExportDataWriter is true only for ZIP.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

/** NONE writes plain files into a folder, ZIP writes everything into one archive (ZIP or KMZ). */
public enum FileExportCompressionMethod {
    NONE,
    ZIP
}
