package nl.teltevex.topogps.waypoint;

import android.content.Context;
import android.graphics.Color;

import nl.teltevex.topogps.marker.markerview.OutlinedLabel;

/** A waypoint's title on the map: dark text with a light halo on one line, padded. */
public class WaypointLabel extends OutlinedLabel {

    private int markerManagerID;

    public WaypointLabel(Context context, int paddingH, int paddingV, float density) {
        super(context, density);
        setPadding(paddingH, paddingV, paddingH, paddingV);
        setTextColor(Color.rgb(33, 33, 33));
        setSingleLine(true);
    }

    public int getMarkerManagerID() { return markerManagerID; }

    public void setMarkerManagerID(int markerManagerID) { this.markerManagerID = markerManagerID; }
}
