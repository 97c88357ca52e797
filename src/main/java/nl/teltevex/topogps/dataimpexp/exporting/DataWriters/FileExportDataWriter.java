/*
 * Callers drive it in order: pushFolder and popFolder to move, createFile then addToXML for each
 * text file, export for images, and finish at the end or close after a failure. Only one output is
 * open at a time: each new file, image copy or finish closes the previous one first. Names pass
 * through safeName and paths through uniquePath, which remembers every path of the export.
 */
package nl.teltevex.topogps.dataimpexp.exporting.DataWriters;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLBuilderListener;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * Writes the exported files into a folder, or with the same paths into one ZIP archive. Files go
 * into the current folder of the folder stack; text (XML or CSV) goes into the file created last.
 * A name that is taken already gets "_2", "_3" ... before its extension.
 */
public class FileExportDataWriter implements XMLBuilderListener<FileExportException> {

    private final File directory;
    private final FileExportCompressionMethod compressionMethod;
    /**
     * Stack of sanitised folder names; the last one is the current folder.
     */
    private final FList<String> folders = new FList<>();
    /**
     * Lower-cased, so paths that differ only in case still get a suffix.
     */
    private final HashSet<String> usedPaths = new HashSet<>();
    /**
     * What finish returns: the plain files as they are opened, or only the renamed archive.
     */
    private final FList<File> files = new FList<>();
    private File archiveFile = null;
    /**
     * Created with archiveFile when the first file is opened in ZIP mode, then shared by all
     * entries.
     */
    private ZipOutputStream zip = null;
    /**
     * Null when nothing is open; in ZIP mode it is the zip stream itself.
     */
    private OutputStream out = null;

    public FileExportDataWriter(File directory, FileExportCompressionMethod compressionMethod) {
        this.directory = directory;
        this.compressionMethod = compressionMethod;
    }

    public FileExportCompressionMethod getCompressionMethod() {
        return compressionMethod;
    }

    public boolean writesToCompressedFile() {
        return compressionMethod == FileExportCompressionMethod.ZIP;
    }

    public void pushFolder(String name) {
        // E.g. "a/b" becomes "a_b" and ".." becomes "_..", so one name stays one path segment.
        folders.add(safeName(name));
    }

    public void popFolder() {
        if (!folders.isEmpty()) folders.removeLast();
    }

    /** The innermost folder, null at the top. */
    public String getCurrentFolderName() {
        return folders.getLast();
    }

    public int getFolderLevel() {
        return folders.size();
    }

    /** Starts the file title.extension in the current folder; returns its path from the top. */
    public String createFile(String title, String extension) throws FileExportException {
        // Ends the previous file or entry first, since a ZipOutputStream holds only one open
        // entry.
        closeFile();
        // E.g. title "Walk" with extension "gpx" in folder "Trips" gives "Trips/Walk.gpx", or
        // "Trips/Walk_2.gpx" when that path is already used.
        String path = uniquePath(folderPath() + safeName(title), "." + extension);
        out = open(path);
        return path;
    }

    @Override
    public void addToXML(String text) throws FileExportException {
        // Text sent before createFile, or after another call closed the file, fails instead of
        // vanishing.
        if (out == null) throw new FileExportException("No file to write to");
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new FileExportException(e);
        }
    }

    /**
     * Copies the images into "title_images/[subFolder/]" of the current folder. Maps each image to
     * its new path: from the top, or from the current folder when relative.
     */
    public FMap<File, String> export(FList<File> images, String title, String subFolder, boolean relative) throws FileExportException {
        closeFile();
        String folder = folderPath();
        String imageFolder = folder + safeName(title) + "_images/" + (subFolder == null ? "" : safeName(subFolder) + "/");
        FMap<File, String> paths = new FMap<>();
        for (File image : images) {
            // Repeated images and paths that are not files are skipped and get no entry in the
            // map.
            if (paths.containsKey(image) || !image.isFile()) continue;
            String extension = StringTools.getExtension(image.getName());
            String path = uniquePath(imageFolder + StringTools.stripExtension(image.getName()), extension == null ? "" : "." + extension);
            try (InputStream in = new FileInputStream(image)) {
                // Opened inside the try, so the finally ends the entry or file even when copying
                // fails.
                out = open(path);
                byte[] buffer = new byte[16384];
                for (int count; (count = in.read(buffer)) != -1; ) out.write(buffer, 0, count);
            } catch (IOException e) {
                throw new FileExportException(e);
            } finally {
                closeFile();
            }
            // E.g. folder "Trips/" and path "Trips/Walk_images/a.jpg" give "Walk_images/a.jpg"
            // when relative is true.
            paths.put(image, relative ? path.substring(folder.length()) : path);
        }
        return paths;
    }

    /** Ends the export and returns its files: the archive, named title.extension, or the plain files. */
    public FList<File> finish(String archiveTitle, String archiveExtension) throws FileExportException {
        closeFile();
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                throw new FileExportException(e);
            }
            zip = null;
            // The archive gets its final name only here, once the ZIP is complete; an empty title
            // gives "export".
            File archive = new File(directory, safeName(StringTools.isNullOrEmpty(archiveTitle) ? "export" : archiveTitle) + "." + archiveExtension);
            if (!archiveFile.renameTo(archive)) throw new FileExportException("Could not write " + archive);
            files.add(archive);
        }
        return files.shallowCopy();
    }

    /** Closes what is open, after a failed or cancelled export. */
    public void close() {
        // Errors are ignored on this failing path; the ZIP keeps its temporary name.
        try {
            closeFile();
        } catch (FileExportException ignored) {
        }
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException ignored) {
            }
            zip = null;
        }
    }

    private String folderPath() {
        return folders.isEmpty() ? "" : folders.collapse("/") + "/";
    }

    private String uniquePath(String base, String extension) {
        String path = base + extension;
        // E.g. "A.gpx", "a.gpx", "A.gpx" give "A.gpx", "a_2.gpx", "A_3.gpx": suffixes start at 2
        // and are compared case-insensitively.
        for (int i = 2; usedPaths.contains(path.toLowerCase()); i++) path = base + "_" + i + extension;
        usedPaths.add(path.toLowerCase());
        return path;
    }

    /** A file name without path separators or characters file systems refuse. */
    private static String safeName(String name) {
        // Slash, backslash, colon, * ? " < > | and control characters 0-31 become "_", then spaces
        // are trimmed; null becomes empty.
        String safe = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_").trim();
        // Empty names and names starting with "." get a "_" prefix, e.g. ".git" becomes "_.git"
        // and "" becomes "_".
        return safe.isEmpty() || safe.startsWith(".") ? "_" + safe : safe;
    }

    private OutputStream open(String path) throws FileExportException {
        try {
            if (writesToCompressedFile()) {
                if (zip == null) {
                    directory.mkdirs();
                    archiveFile = new File(directory, "archive.part");
                    zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archiveFile)));
                }
                zip.putNextEntry(new ZipEntry(path));
                return zip;
            }
            File file = new File(directory, path);
            file.getParentFile().mkdirs();
            files.add(file);
            return new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            throw new FileExportException(e);
        }
    }

    private void closeFile() throws FileExportException {
        if (out == null) return;
        try {
            // Only the entry is closed, since closing the shared ZIP stream would end the whole
            // archive.
            if (out == zip) zip.closeEntry();
            else out.close();
        } catch (IOException e) {
            throw new FileExportException(e);
        } finally {
            // Cleared even when closing fails, so later calls don't touch the broken stream.
            out = null;
        }
    }
}
