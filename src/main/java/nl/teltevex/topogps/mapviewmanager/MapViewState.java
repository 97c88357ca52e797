/*
 * Immutable snapshot of map, centre, scale and last own position, made by MapViewManager.getState
 * and applied by setState; the enum decides whether setState centres on the saved centre or on the
 * saved position.
 */
package nl.teltevex.topogps.mapviewmanager;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * What the map showed when the app stopped, to show again at the next start. Parts never saved
 * are null (the scale NaN).
 */
public class MapViewState {

    /** Where the map is centred on restoring. */
    public enum MapCenterPreference {
        /** The centre the map had. */
        LAST_KNOWN_MAP_CENTER,
        /** The last known own position, else the centre the map had. */
        LAST_KNOWN_POSITION
    }

    public final MapID mapID;
    public final DBPoint centerWGS;
    /**
     * Only a positive scale is applied on restore.
     */
    public final double scale;
    public final DBPoint lastKnownPositionWGS;

    public MapViewState(MapID mapID, DBPoint centerWGS, double scale, DBPoint lastKnownPositionWGS) {
        this.mapID = mapID;
        this.centerWGS = centerWGS;
        this.scale = scale;
        this.lastKnownPositionWGS = lastKnownPositionWGS;
    }
}
