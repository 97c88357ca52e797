/*
 * Hands out one cached ProjectionBase per ProjectionID and creates it on first request.
 * getProjection is synchronized on the class, so concurrent first calls create one instance.
 * create maps each ID to its class, and several IDs share a class but differ in the ID, display
 * order or zone passed in. Because instances are shared, callers must not rely on getting a fresh
 * object.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

import java.util.EnumMap;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.proj4.ProjectionLambert2008;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.proj4.ProjectionLambert93;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.proj4.ProjectionRD;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.proj4.ProjectionSwiss;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionLuxembourg1930;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionMGRSWorld;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionNZTM2000;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionOSNG;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionRT90;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionSWEREF99TM;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionUTMDenmark;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionUTMFinland;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionUTMGermany;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionUTMNorway;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.ProjectionUTMWorld;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.gk3.ProjectionGK3Germany;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.transverseMercator.gk3.ProjectionGK3GermanyMerged;

/** One shared projection per ID, made on first use. */
public class ProjectionSelector {

    /**
     * Only touched inside the synchronized getProjection, which guards it.
     */
    private static final EnumMap<ProjectionID, ProjectionBase> projections = new EnumMap<>(ProjectionID.class);

    /** The projection with this ID, or null for a null ID. */
    public static synchronized ProjectionBase getProjection(ProjectionID projectionID) {
        // Returning early keeps null out of create and out of the map.
        if (projectionID == null) return null;
        ProjectionBase projection = projections.get(projectionID);
        // create returns a new object in every branch, so each ID is created at most once and then
        // reused.
        if (projection == null) {
            projection = create(projectionID);
            projections.put(projectionID, projection);
        }
        return projection;
    }

    private static ProjectionBase create(ProjectionID id) {
        switch (id) {
            case WEBMERCATOR: return new ProjectionWebMercator();
            case UTM_WORLD: return new ProjectionUTMWorld();
            case MGRS_WORLD: return new ProjectionMGRSWorld();
            case RD: return new ProjectionRD();
            case LAMBERT93: return new ProjectionLambert93();
            case LAMBERT2008: return new ProjectionLambert2008();
            // Same class for both IDs, but separate cached instances that differ only in display
            // order.
            case SWEREF99TM: return new ProjectionSWEREF99TM(id, CoordinateOrder.EASTING_NORTHING);
            case SWEREF99TM_REVERSED: return new ProjectionSWEREF99TM(id, CoordinateOrder.NORTHING_EASTING);
            case RT90_2D5_GON_V: return new ProjectionRT90();
            case UTM_GERMANY: return new ProjectionUTMGermany();
            case UTM_DENMARK: return new ProjectionUTMDenmark();
            case UTM_NORWAY: return new ProjectionUTMNorway();
            case UTM_FINLAND: return new ProjectionUTMFinland();
            case LUXEMBOURG1930: return new ProjectionLuxembourg1930();
            case OSNG: return new ProjectionOSNG();
            case NZTM2000: return new ProjectionNZTM2000(id, CoordinateOrder.EASTING_NORTHING);
            case NZTM2000_REVERSED: return new ProjectionNZTM2000(id, CoordinateOrder.NORTHING_EASTING);
            // These two fall through to one class, and the id tells the constructor which Swiss
            // system to use.
            case SWITZERLAND_LV95:
            case SWITZERLAND_LV03: return new ProjectionSwiss(id);
            // Each fixed GK3 zone gets its own instance through the gk3 helper.
            case GK3_ZONE_2_DHDN_EASTING_NORTHING: return gk3(id, 2);
            case GK3_ZONE_3_DHDN_EASTING_NORTHING: return gk3(id, 3);
            case GK3_ZONE_4_DHDN_EASTING_NORTHING: return gk3(id, 4);
            case GK3_ZONE_5_DHDN_EASTING_NORTHING: return gk3(id, 5);
            // Typed coordinates: no clamping to the zone strips, and any zone's easting is accepted.
            case GK3_DHDN_MERGED_INPUT: return new ProjectionGK3GermanyMerged(id, false, true);
            // The remaining WGS84, degree-minutes and degree-minutes-seconds IDs land here, as
            // would any new ID added without its own case.
            default: return new ProjectionWGS84(id);
        }
    }

    private static ProjectionBase gk3(ProjectionID id, int zone) {
        // All fixed-zone GK3 projections use the DHDN datum and easting-first display.
        return new ProjectionGK3Germany(id, DatumID.DHDN, zone, CoordinateOrder.EASTING_NORTHING);
    }
}
