/*
 * Carries the GPX export options, which are a single track join method defaulting to NONE. They
 * travel through an Android Parcel as one int, written by writeToParcel and read back by the
 * Parcel constructor, so both must keep the same order.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx;

import android.os.Parcel;
import android.os.Parcelable;

public class GPXExportParameters implements Parcelable {
    public TracksJoinMethod tracksJoinMethod = TracksJoinMethod.NONE;

    public GPXExportParameters() {

    }

    // Copy
    public GPXExportParameters(GPXExportParameters copyOf) {
        this.tracksJoinMethod = copyOf.tracksJoinMethod;
    }


    // Parcelable
    protected GPXExportParameters(Parcel in) {
        // Reads the int written by writeToParcel, passing NONE as the fallback for the raw value
        // conversion.
        this.tracksJoinMethod = TracksJoinMethod.createWithRawValue(in.readInt(), TracksJoinMethod.NONE);
    }

    public static final Creator<GPXExportParameters> CREATOR = new Creator<GPXExportParameters>() {
        @Override
        public GPXExportParameters createFromParcel(Parcel in) {
            return new GPXExportParameters(in);
        }

        @Override
        public GPXExportParameters[] newArray(int size) {
            return new GPXExportParameters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tracksJoinMethod.getRawValue());
    }

    @Override
    public String toString() {
        return "GPXExportParameters{" +
                "tracksJoinMethod=" + tracksJoinMethod +
                '}';
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GPXExportParameters that = (GPXExportParameters) o;

        // Enum constants are compared by identity, so == is enough here.
        return tracksJoinMethod == that.tracksJoinMethod;
    }
}
