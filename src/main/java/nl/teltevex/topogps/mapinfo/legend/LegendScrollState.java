/*
 * Immutable value of a map ID and a legend position, both set once in the constructor and only
 * read back.
 */
package nl.teltevex.topogps.mapinfo.legend;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/** The first visible position of a map's legend, kept to reopen the legend there. */
public class LegendScrollState {

    private final MapID mapID;
    private final int scrollPosition;

    /** mapID null: no legend was scrolled yet. */
    public LegendScrollState(MapID mapID, int scrollPosition) {
        this.mapID = mapID;
        this.scrollPosition = scrollPosition;
    }

    public MapID getMapID() {
        return mapID;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }
}
