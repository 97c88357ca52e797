/*
 * File-system helpers for picking an unused directory name, making sure a directory exists,
 * reading a file's extension and deleting a tree.
 */
package nl.teltevex.topogps.tools;

import java.io.File;
import java.io.IOException;

import nl.teltevex.topogps.crytpo.Crypto;

public class FilesTools {

    // A File under parent with a random name that does not exist yet; the directory is not created.
    public static File generateRandomEmptyDirectory(File parent) {
        File directory;
        do {
            // Names come from Crypto's random lowercase strings, and the loop repeats only while a
            // name is already taken.
            directory = new File(parent, Crypto.randomLowerCaseStringOfLength(16));
        } while (directory.exists());
        return directory;
    }

    // True when directory exists as a directory afterwards.
    public static boolean checkIfExistsOrCreateDirectory(File directory) {
        // The last isDirectory call covers mkdirs returning false because the directory appeared
        // in the meantime.
        return directory.isDirectory() || directory.mkdirs() || directory.isDirectory();
    }

    // The file name's extension, e.g. "gpx"; null when it has none.
    public static String getExtension(File file) {
        return StringTools.getExtension(file.getName());
    }

    // Deletes file, or directory with everything in it. A missing file is no error.
    public static void deleteRecursively(File file) throws IOException {
        // Children are deleted first because a non-empty directory cannot be deleted. listFiles
        // gives null on an I/O error, and then only the deletion of file itself is tried.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Could not delete " + file);
        }
    }
}
