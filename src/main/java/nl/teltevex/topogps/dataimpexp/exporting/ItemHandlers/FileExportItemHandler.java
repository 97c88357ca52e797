/*
 * Subclasses implement export and estimateWorkLoad and use the protected helpers. These forward
 * folder changes to the shared data writer and check for a cancel along the way. The writer, the
 * image parameters and the list of exported images are shared with subclasses.
 */
package nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers;

import java.io.File;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportImageParameters;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Performer;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Exports one kind of item through a data writer. Folders pushed here nest in the writer; those
 * pushed at the base level (1 unless a subclass sets another) are the export's main folders.
 * Work done is reported in the units of estimateWorkLoad; a cancel ends the export at the next
 * shouldContinue.
 */
public abstract class FileExportItemHandler {

    protected final FileExportDataWriter dataWriter;
    protected final FileExportImageParameters imageParameters;
    protected String suggestedArchiveTitle = null;
    /**
     * Filled by subclasses; getExportedImagePaths hands out a copy.
     */
    protected final FList<File> exportedImagePaths = new FList<>();
    private final FList<String> baseFolderNames = new FList<>();
    private int baseFolderLevel = 1;
    private Performer<Double> workListener = null;
    /**
     * Volatile because cancel may be called from a thread other than the one that exports.
     */
    private volatile boolean cancelled = false;

    public FileExportItemHandler(FileExportDataWriter dataWriter, FileExportImageParameters imageParameters) {
        this.dataWriter = dataWriter;
        this.imageParameters = imageParameters;
    }

    public abstract void export(FList<Object> items) throws FileExportException;

    public abstract double estimateWorkLoad(Object item);

    public String getSuggestedArchiveTitle() {
        return suggestedArchiveTitle;
    }

    /** Images to share beside the exported files (includeImagesSeparately). */
    public FList<File> getExportedImagePaths() {
        return exportedImagePaths.shallowCopy();
    }

    public void setWorkListener(Performer<Double> workListener) {
        this.workListener = workListener;
    }

    public void cancel() {
        cancelled = true;
    }

    protected void didPerformWork(double work) {
        if (workListener != null) workListener.perform(work);
    }

    protected boolean shouldContinue() throws FileExportException {
        // Never returns false: a cancel throws instead, which unwinds the whole export, so callers
        // can use it as a condition or as a plain check.
        if (cancelled) throw new FileExportException("Cancelled");
        return true;
    }

    protected void pushFolder(String name) throws FileExportException {
        // Each folder push doubles as a cancel check.
        shouldContinue();
        dataWriter.pushFolder(name);
        // The level is read after the push, so with base level 1 the top folders count; a name
        // already listed is not added again.
        if (dataWriter.getFolderLevel() == baseFolderLevel && !baseFolderNames.contains(name)) baseFolderNames.add(name);
    }

    protected void popFolder() throws FileExportException {
        // There is no cancel check here, so leaving a folder still works after a cancel.
        dataWriter.popFolder();
    }

    protected void setBaseFolderLevel(int level) {
        baseFolderLevel = level;
    }

    protected FList<String> getBaseFolderNames() {
        return baseFolderNames;
    }

    protected String getCurrentFolderName() {
        return dataWriter.getCurrentFolderName();
    }

    protected FList<File> imageFilePaths(FList<Waypoint> waypoints) {
        FList<File> files = new FList<>();
        // Joins the per-waypoint lists, so an image shared by two waypoints appears twice; the
        // writer's export skips such repeats.
        for (Waypoint waypoint : waypoints) files.addAll(imageFilePaths(waypoint));
        return files;
    }

    /** The waypoint's image files that exist. */
    protected FList<File> imageFilePaths(Waypoint waypoint) {
        FList<File> files = new FList<>();
        for (ImageItem image : waypoint.getImageItems()) {
            // Images without a path, or whose file no longer exists, are skipped.
            if (image.getPath() != null && new File(image.getPath()).isFile()) files.add(new File(image.getPath()));
        }
        return files;
    }
}
