/*
 * Sorts MapIDs into purchase categories by set arithmetic. detailedMaps is every ID minus the
 * world maps and region sub maps. fullBuyMaps is detailedMaps minus the region-buy, tile-buy and
 * subscription maps, so a new MapID ends up in fullBuyMaps unless it is added to one of those
 * sets. All sets and the map are exposed as unmodifiable views, and the has methods are plain
 * membership tests.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import static nl.teltevex.topogps.mapviewmanager.map.MapID.*;

/**
 * The map sets that decide how a map is offered. CH_TOPO is in none of the sets the default
 * access grants (tile-buy and region-buy maps): it is bought as a whole.
 */
public final class MapSets {

    private MapSets() {
    }

    public static final Set<MapID> worldMaps = Collections.unmodifiableSet(EnumSet.of(OSM));

    /** The German regions: sub maps of DE_TOPO. */
    public static final Set<MapID> regionSubMaps = Collections.unmodifiableSet(EnumSet.of(
            DE_NW_TOPO, DE_NS_TOPO, DE_RP_TOPO, DE_BY_TOPO, DE_TH_TOPO, DE_BKG_TOPO));

    /** Every map but the world maps and the region sub maps. */
    public static final Set<MapID> detailedMaps;

    public static final Set<MapID> regionBuyMaps = Collections.unmodifiableSet(EnumSet.of(DE_TOPO));
    public static final Set<MapID> tileBuyMaps = Collections.unmodifiableSet(EnumSet.of(FR_TOPO));
    public static final Set<MapID> subscriptionBuyMaps = Collections.unmodifiableSet(EnumSet.of(UK_TOPO));

    /** Detailed maps bought as a whole: those not bought per tile, per region or by subscription. */
    public static final Set<MapID> fullBuyMaps;

    /** Access to a key map gives access to its variants. No map reaches itself through these links. */
    public static final Map<MapID, Set<MapID>> connectedMaps;

    static {
        // This block must stay below the set fields it reads: static initialisers run in text
        // order, and above those declarations the fields would still be null.
        EnumSet<MapID> detailed = EnumSet.allOf(MapID.class);
        detailed.removeAll(worldMaps);
        detailed.removeAll(regionSubMaps);
        detailedMaps = Collections.unmodifiableSet(detailed);
        // Works on a copy, so the removals leave detailedMaps untouched.
        EnumSet<MapID> full = EnumSet.copyOf(detailed);
        full.removeAll(regionBuyMaps);
        full.removeAll(tileBuyMaps);
        full.removeAll(subscriptionBuyMaps);
        fullBuyMaps = Collections.unmodifiableSet(full);

        // The variants appear only as values, never as keys; NL_TOPO_50, for example, grants
        // nothing further.
        EnumMap<MapID, Set<MapID>> connected = new EnumMap<>(MapID.class);
        connected.put(NL_TOPO, EnumSet.of(NL_TOPO_50, NL_TOPO_100, NL_AERIAL));
        connected.put(DK_TOPO, EnumSet.of(DK_AERIAL));
        connected.put(SK_TOPO, EnumSet.of(SK_TOPO25, SK_AERIAL));
        connected.put(JP_TOPO, EnumSet.of(JP_AERIAL));
        connected.put(US_TOPO, EnumSet.of(US_AERIAL, US_AERIAL_TOPO));
        connected.put(NZ_TOPO, EnumSet.of(NZ_AERIAL, NZ_TOPO_ANTARTICA, NZ_TOPO_ANTIPODES_ISLANDS,
                NZ_TOPO_AUCKLAND_ISLANDS, NZ_TOPO_BOUNTY_ISLANDS, NZ_TOPO_CAMPBELL_ISLANDS,
                NZ_TOPO_CHATHAM_ISLANDS, NZ_TOPO_COOK_ISLANDS_EAST, NZ_TOPO_COOK_ISLANDS_WEST,
                NZ_TOPO_KERMADEC, NZ_TOPO_NIUE, NZ_TOPO_SNARES, NZ_TOPO_TOKELAU));
        connectedMaps = Collections.unmodifiableMap(connected);
    }

    /**
     * True only for FR_TOPO.
     */
    public static boolean hasTileBuyPossibility(MapID mapID) {
        return tileBuyMaps.contains(mapID);
    }

    /**
     * True only for DE_TOPO; its region sub maps are not in this set.
     */
    public static boolean hasRegionBuyPossibility(MapID mapID) {
        return regionBuyMaps.contains(mapID);
    }

    public static boolean hasFullBuyPossibility(MapID mapID) {
        return fullBuyMaps.contains(mapID);
    }

    public static boolean hasSubscriptionPossibility(MapID mapID) {
        return subscriptionBuyMaps.contains(mapID);
    }
}
