package nl.teltevex.topogps.dataimpexp.tools;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import nl.teltevex.topogps.tools.ProgressListener;

/**
 * Counts the bytes read and reports them as a fraction of the set length (0..1), in steps of at
 * least a hundredth so that a large file does not flood the listener.
 */
public class ProgressInputStream extends FilterInputStream {

    private long length = -1;
    private long position = 0;
    private double reportedProgress = -1;
    private ProgressListener listener = null;

    public ProgressInputStream(InputStream inputStream) {
        super(inputStream);
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) didRead(1);
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int read = super.read(buffer, offset, count);
        if (read > 0) didRead(read);
        return read;
    }

    @Override
    public long skip(long count) throws IOException {
        long skipped = super.skip(count);
        if (skipped > 0) didRead(skipped);
        return skipped;
    }

    // Marks are not supported, so the position only moves forward.
    @Override
    public boolean markSupported() {
        return false;
    }

    private void didRead(long count) {
        position += count;
        if (listener == null || length <= 0) return;
        double progress = Math.min(1.0, position / (double) length);
        if (progress - reportedProgress >= 0.01 || (progress == 1.0 && reportedProgress < 1.0)) {
            reportedProgress = progress;
            listener.didUpdateProgress(progress);
        }
    }
}
