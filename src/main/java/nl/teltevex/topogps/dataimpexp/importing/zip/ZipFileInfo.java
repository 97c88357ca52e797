package nl.teltevex.topogps.dataimpexp.importing.zip;

/** What an archive holds: a KMZ (with a doc.kml at its top) or a plain ZIP of files. */
public class ZipFileInfo {

    public enum ArchiveType {
        NORMAL,
        KMZ
    }

    public final ArchiveType archiveType;
    public final int numberOfAcceptableGeodataFiles;

    public ZipFileInfo(ArchiveType archiveType, int numberOfAcceptableGeodataFiles) {
        this.archiveType = archiveType;
        this.numberOfAcceptableGeodataFiles = numberOfAcceptableGeodataFiles;
    }
}
