/*
 * Parcelable, so the state can be sent between Android components in a Parcel; isFinished
 * overrides both phases.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The progress of one import: a download phase and an import phase, each 0..1, weighted by
 * relativeDownloadProgressWeight.
 */
public class ProgressBarTask implements Parcelable {
    public final String id;
    public boolean isFinished = false;
    public double downloadProgress = 0;
    public double importProgress = 0;
    public double relativeDownloadProgressWeight = 0;

    public ProgressBarTask(String id) {
        this.id = id;
    }

    /** 1 once finished. */
    public double getProgress() {
        if (isFinished) return 1;
        // E.g. weight 0.3, download 1.0 and import 0.5 give 0.3 + 0.7 × 0.5 = 0.65. The weight is
        // not clamped, so a weight outside 0..1 can give progress outside it.
        return relativeDownloadProgressWeight * downloadProgress + (1 - relativeDownloadProgressWeight) * importProgress;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other garbles every field after the change.
     */
    protected ProgressBarTask(Parcel in) {
        id = in.readString();
        isFinished = in.readInt() != 0;
        downloadProgress = in.readDouble();
        importProgress = in.readDouble();
        relativeDownloadProgressWeight = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeInt(isFinished ? 1 : 0);
        out.writeDouble(downloadProgress);
        out.writeDouble(importProgress);
        out.writeDouble(relativeDownloadProgressWeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProgressBarTask> CREATOR = new Creator<ProgressBarTask>() {
        @Override
        public ProgressBarTask createFromParcel(Parcel in) { return new ProgressBarTask(in); }

        @Override
        public ProgressBarTask[] newArray(int size) { return new ProgressBarTask[size]; }
    };
}
