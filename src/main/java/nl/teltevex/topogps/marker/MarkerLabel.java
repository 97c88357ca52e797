/*
 * Pairs a marker's label text with the side of the icon it would like to sit on.
 * Marker.getLabelLayoutParameters takes the side as an argument, so the side actually used can
 * differ from the preferred one.
 */
package nl.teltevex.topogps.marker;

/** The text shown beside a marker and the side it prefers. */
public class MarkerLabel {

    private final String title;
    private final MarkerLabelPosition preferredPosition;

    public MarkerLabel(String title, MarkerLabelPosition preferredPosition) {
        this.title = title;
        this.preferredPosition = preferredPosition;
    }

    public String getTitle() { return title; }

    public MarkerLabelPosition getPreferredPosition() { return preferredPosition; }
}
