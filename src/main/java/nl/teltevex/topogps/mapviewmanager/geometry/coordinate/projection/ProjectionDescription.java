/*
 * Display names of a projection, plus the Android string resource of its country.
 * veryLongDescription adds the localized country only when that resource is set.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

import android.content.res.Resources;

/** Names of a projection; the country resource is 0 when the projection has no country. */
public class ProjectionDescription {
    public String veryShortDescription;
    public String shortDescription;
    public String longDescription;
    /**
     * Android resource IDs are never 0, so 0 means no country. The no-arg constructor leaves all
     * three names null.
     */
    public int localizedCountryNameResourceID = 0;

    public ProjectionDescription() {
    }

    public ProjectionDescription(String veryShortDescription, String shortDescription, String longDescription, int localizedCountryNameResourceID) {
        this.veryShortDescription = veryShortDescription;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.localizedCountryNameResourceID = localizedCountryNameResourceID;
    }

    /** The long description followed by the country, for example "RD (Netherlands)". */
    public String veryLongDescription(Resources r) {
        // Resources is only read when there is a country, so r may be null otherwise.
        if (localizedCountryNameResourceID == 0) return longDescription;
        return longDescription + " (" + r.getString(localizedCountryNameResourceID) + ")";
    }
}
