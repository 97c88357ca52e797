/*
 * Stream helpers: copying an input stream into a file, and closing without raising exceptions.
 */
package nl.teltevex.topogps.tools;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamTools {

    // Copies the whole stream into file (replacing it); the input stream is left open.
    public static void writeToFile(InputStream inputStream, File file) throws IOException {
        // FileOutputStream truncates an existing file. try-with-resources closes it even when
        // reading or writing throws, and whatever was written so far stays in the file.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[16384];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        }
    }

    // Closes closeable if it is not null, ignoring any error.
    public static void closeSafe(Closeable closeable) {
        if (closeable == null) return;
        try {
            // Only IOException is swallowed; runtime exceptions from close still propagate.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
