/*
 * Gives each supported map a fixed integer code and turns codes or numeric strings back into
 * constants, returning null or a caller-supplied default when nothing matches. Each constant also
 * reports its detail category through getType and a display name through getName, built from
 * Android string resources, fixed literals and scaleString. Set membership and purchase options
 * are answered by the MapSets class, so MapID only forwards the question. Code lookups use a
 * linear scan in declaration order, so the codes must stay distinct.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import android.content.res.Resources;

import be.rdzl.topo.gps.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Every code listed here is distinct, so createWithInt finds at most one match; a duplicate code
 * would make the lookup return whichever constant is declared first. Gaps such as 1, 3 or 4 have
 * no constant and resolve to null.
 */
public enum MapID {
    NL_TOPO         ( 0),

    NL_TOPO_50      (101),
    NL_TOPO_100     (102),
    NL_AERIAL       (103),

    OSM             (2),

    NZ_TOPO         (5),

    FR_TOPO         (6),
    BE_TOPO         (7),

    DK_TOPO         (8),
    DK_AERIAL       (802),

    FI_TOPO         (10),
    NO_TOPO         (11),
    UK_TOPO         (12),
    SE_TOPO         (13),
    DE_TOPO         (14),

    DE_NW_TOPO      (1401),
    DE_NS_TOPO      (1402),
    DE_RP_TOPO      (1403),
    DE_BY_TOPO      (1405),
    DE_TH_TOPO      (1409),
    DE_BKG_TOPO     (1499),



    CH_TOPO         (16),
    LU_TOPO         (17),
    ES_TOPO         (18),
    AU_QLD_TOPO     (1901),
    AU_NSW_TOPO     (1902),
    AU_NATMAP_250   (1990),
    FO_TOPO         (20),
    EE_TOPO         (21),
    SK_TOPO         (22),
    SK_AERIAL       (2201),
    SK_TOPO25       (2202),
    SI_TOPO         (23),
    AT_TOPO         (24),
    US_TOPO         (25),
    US_AERIAL       (2501),
    US_AERIAL_TOPO  (2502),
    CZ_TOPO         (26),
    JP_TOPO         (27),
    JP_AERIAL       (2701),

    NZ_TOPO_ANTARTICA (501),
    NZ_TOPO_ANTIPODES_ISLANDS (502),
    NZ_TOPO_AUCKLAND_ISLANDS (503),
    NZ_TOPO_BOUNTY_ISLANDS (504),
    NZ_TOPO_CAMPBELL_ISLANDS (505),
    NZ_TOPO_CHATHAM_ISLANDS (506),
    NZ_TOPO_COOK_ISLANDS_EAST (507),
    NZ_TOPO_COOK_ISLANDS_WEST (508),
    NZ_TOPO_KERMADEC (509),
    NZ_TOPO_NIUE (510),
    NZ_TOPO_SNARES (511),
    NZ_TOPO_TOKELAU (512),
    NZ_AERIAL (550),
    ;

    /**
     * Integer code set by the constructor; the only value the create methods compare against.
     */
    private final int rawValue;

    MapID(int rawValue){
        this.rawValue = rawValue;
    }

    public final int getRawValue(){
        return this.rawValue;
    }

    /**
     * The answer comes from membership in the MapSets.worldMaps collection, not from anything
     * stored on the constant.
     */
    public final boolean isWorldMap(){
        return MapSets.worldMaps.contains(this);
    }

    public final boolean isDetailedMap(){
        return MapSets.detailedMaps.contains(this);
    }

    /**
     * This method and the three after it only forward to MapSets, which decides which purchase
     * modes the map offers.
     */
    public final boolean hasTileBuyPossibility(){
        return MapSets.hasTileBuyPossibility(this);
    }

    public final boolean hasRegionBuyPossibility(){
        return MapSets.hasRegionBuyPossibility(this);
    }

    public final boolean hasFullBuyPossibility(){
        return MapSets.hasFullBuyPossibility(this);
    }

    public final boolean hasSubscriptionBuyPossibility(){
        return MapSets.hasSubscriptionPossibility(this);
    }

    // Whether this map is one of the regional sub maps
    public final boolean isRegionSubMap(){
        return MapSets.regionSubMaps.contains(this);
    }

    //
    // methods creating a MapID
    //

    public static MapID createWithString(String mapIDString, MapID defaultID){
        // A null, non-numeric or unknown string all collapse to defaultID here, so the caller
        // cannot tell which case happened.
        MapID mapID = createWithString(mapIDString);
        return mapID == null ? defaultID : mapID;
    }

    public static MapID createWithString(String mapIDString){
        // Checked before parsing so that a missing value yields null rather than reaching
        // parseInt.
        if(mapIDString == null){
            return null;
        }
        try{
            // Integer.parseInt does no trimming: "802" gives DK_AERIAL and "+5" gives NZ_TOPO, but
            // " 5" or "5.0" throws. A valid number with no matching code falls through to
            // createWithInt, which returns null.
            return MapID.createWithInt(Integer.parseInt(mapIDString));
        }catch (Exception e){
            // Parse failures, including numbers outside int range, are turned into null instead of
            // being passed on.
            return null;
        }
    }

    public static MapID createWithInt(int mapIDInt){
        // values() returns a fresh array on each call and the scan is linear, costing one pass
        // over all constants per lookup.
        for(MapID mapID : MapID.values()){
            if(mapID.getRawValue() == mapIDInt){
                return mapID;
            }
        }
        // Reached for any code that no constant declares, for example 1 or 15.
        return null;
    }

    /**
     * Same lookup as the one-argument version, with defaultID returned only when the code is
     * unknown.
     */
    public static MapID createWithInt(int mapIDInt, MapID defaultID){
        MapID mapID = MapID.createWithInt(mapIDInt);
        return mapID == null ? defaultID : mapID;
    }

    /**
     * Each declared constant has its own case, so the fallback after the switch is only reached by
     * a constant added without one.
     */
    public MapType getType(){
        switch(this){
            case NL_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NL_TOPO_50:
                // The scale variants of the Dutch map map to coarser categories: the 1:50,000 one
                // is medium detail and the 1:100,000 one low detail.
                return MapType.TOPOGRAPHIC_MEDIUM_DETAIL;
            case NL_TOPO_100:
                return MapType.TOPOGRAPHIC_LOW_DETAIL;
            case NL_AERIAL:
                return MapType.AERIAL_IMAGERY;
            case OSM:
                return MapType.STREETMAP;
            case DK_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case DK_AERIAL:
                return MapType.AERIAL_IMAGERY;

            case FI_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NO_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_ANTARTICA:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_ANTIPODES_ISLANDS:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_AUCKLAND_ISLANDS:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_BOUNTY_ISLANDS:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_CAMPBELL_ISLANDS:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_CHATHAM_ISLANDS:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_COOK_ISLANDS_EAST:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_COOK_ISLANDS_WEST:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_KERMADEC:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_NIUE:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_SNARES:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_TOPO_TOKELAU:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case NZ_AERIAL:
                return MapType.AERIAL_IMAGERY;

            case SE_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;

            case DE_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case DE_BY_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case DE_NS_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case DE_NW_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case DE_RP_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case DE_TH_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case DE_BKG_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;

            case UK_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;

            case FR_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case BE_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case LU_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case ES_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;

            case CH_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;

            case AU_NSW_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case AU_QLD_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case AU_NATMAP_250:
                // The nationwide Australian 250 map is the only low-detail topographic map outside
                // the Dutch set.
                return MapType.TOPOGRAPHIC_LOW_DETAIL;

            case FO_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case EE_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;

            case SI_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case AT_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;

            case SK_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case SK_TOPO25:
                return MapType.TOPOGRAPHIC_MEDIUM_DETAIL;
            case SK_AERIAL:
                return MapType.AERIAL_IMAGERY;

            case JP_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
            case JP_AERIAL:
                return MapType.AERIAL_IMAGERY;

            case US_TOPO:
                // The US topographic map counts as medium detail, unlike the other national base
                // maps, which are high detail.
                return MapType.TOPOGRAPHIC_MEDIUM_DETAIL;
            case US_AERIAL:
                return MapType.AERIAL_IMAGERY;
            case US_AERIAL_TOPO:
                // The combined aerial-plus-topo map is classed as aerial imagery, not topographic.
                return MapType.AERIAL_IMAGERY;

            case CZ_TOPO:
                return MapType.TOPOGRAPHIC_HIGH_DETAIL;
        }
        // Default for a constant without a case: it is then treated as a street map.
        return MapType.STREETMAP;
    }

    /**
     * Names mix localized resource strings with fixed English text, and several constants share
     * one name, so the result is not a unique key for a map.
     */
    public String getName(Resources resources){
        switch(this){
            case NL_TOPO:
                return resources.getString(R.string.countryName_NL);
            case NL_TOPO_50:
                // Appends the locale-formatted scale, for example "1:50,000" under an English
                // locale.
                return resources.getString(R.string.countryName_NL) + " " + scaleString(50000);
            case NL_TOPO_100:
                return resources.getString(R.string.countryName_NL) + " " + scaleString(100000);
            case NL_AERIAL:
                return resources.getString(R.string.countryName_NL) + " " + resources.getString(R.string.map_aerialImagery);
            case OSM:
                // Returned without resources, so it stays the same in every language.
                return "OpenStreetMap";
            case DK_TOPO:
                return resources.getString(R.string.countryName_DK);
            case DK_AERIAL:
                return resources.getString(R.string.countryName_DK) + " " + resources.getString(R.string.map_aerialImagery);
            case FI_TOPO:
                return resources.getString(R.string.countryName_FI);
            case NO_TOPO:
                return resources.getString(R.string.countryName_NO);
            case NZ_TOPO:
                return resources.getString(R.string.countryName_NZ);
            case NZ_TOPO_ANTARTICA:
                // The New Zealand sub-maps use fixed English place names rather than string
                // resources.
                return "Ross Island / McMurdo dry valleys";
            case NZ_TOPO_ANTIPODES_ISLANDS:
                return "Antipodes Islands";
            case NZ_TOPO_AUCKLAND_ISLANDS:
                return "Auckland Islands";
            case NZ_TOPO_BOUNTY_ISLANDS:
                return "Bounty Islands";
            case NZ_TOPO_CAMPBELL_ISLANDS:
                return "Campbell Islands";
            case NZ_TOPO_CHATHAM_ISLANDS:
                return "Chatham Islands";
            case NZ_TOPO_COOK_ISLANDS_EAST:
                return "Cook Islands (east)";
            case NZ_TOPO_COOK_ISLANDS_WEST:
                return "Cook Islands (west)";
            case NZ_TOPO_KERMADEC:
                return "Kermadec Islands";
            case NZ_TOPO_NIUE:
                return "Niue";
            case NZ_TOPO_SNARES:
                return "Snares Islands";
            case NZ_TOPO_TOKELAU:
                return "Tokelau";
            case NZ_AERIAL:
                return resources.getString(R.string.countryName_NZ) + " " + resources.getString(R.string.map_aerialImagery);
            case SE_TOPO:
                return resources.getString(R.string.countryName_SE);
            case DE_TOPO:
                return resources.getString(R.string.countryName_DE);
            // All the German regional maps return the bare country name, so they cannot be told
            // apart by name.
            case DE_NW_TOPO:
                return resources.getString(R.string.countryName_DE);
            case DE_BY_TOPO:
                return resources.getString(R.string.countryName_DE);
            case DE_NS_TOPO:
                return resources.getString(R.string.countryName_DE);
            case DE_RP_TOPO:
                return resources.getString(R.string.countryName_DE);
            case DE_TH_TOPO:
                return resources.getString(R.string.countryName_DE);
            case DE_BKG_TOPO:
                return resources.getString(R.string.countryName_DE);
            case UK_TOPO:
                return resources.getString(R.string.countryName_GB);
            case FR_TOPO:
                return resources.getString(R.string.countryName_FR);
            case BE_TOPO:
                return resources.getString(R.string.countryName_BE);
            case LU_TOPO:
                return resources.getString(R.string.countryName_LU);
            case ES_TOPO:
                return resources.getString(R.string.countryName_ES);
            case CH_TOPO:
                return resources.getString(R.string.countryName_CH);
            case AU_NSW_TOPO:
                // The Australian state maps likewise use fixed English names.
                return "New South Wales";
            case AU_QLD_TOPO:
                return "Queensland";
            case AU_NATMAP_250:
                // The year suffix is added outside the resource string and is not translated.
                return resources.getString(R.string.mapAU_250_name) + " (2008)";
            case FO_TOPO:
                return resources.getString(R.string.countryName_FO);
            case EE_TOPO:
                return resources.getString(R.string.countryName_EE);
            case SI_TOPO:
                return resources.getString(R.string.countryName_SI);
            case AT_TOPO:
                return resources.getString(R.string.countryName_AT);
            case SK_TOPO:
                return resources.getString(R.string.countryName_SK);
            case SK_TOPO25:
                return resources.getString(R.string.countryName_SK) + " " + scaleString(25000);
            case SK_AERIAL:
                return resources.getString(R.string.countryName_SK) + " " + resources.getString(R.string.map_aerialImagery);
            case JP_TOPO:
                return resources.getString(R.string.countryName_JP);
            case JP_AERIAL:
                return resources.getString(R.string.countryName_JP) + " " + resources.getString(R.string.map_aerialImagery);

            case US_TOPO:
                return resources.getString(R.string.countryName_USA);
            case US_AERIAL:
                return resources.getString(R.string.countryName_USA) + " " + resources.getString(R.string.map_aerialImagery);
            case US_AERIAL_TOPO:
                // Built from the country name, the localized aerial label and the untranslated
                // suffix " + topo".
                return resources.getString(R.string.countryName_USA) + " " + resources.getString(R.string.map_aerialImagery) + " + topo";

            case CZ_TOPO:
                return resources.getString(R.string.countryName_CZ);
        }
        // Reached only by a constant without a case, giving an empty name.
        return "";
    }

    /**
     * Builds a map-scale label of the form "1:" followed by the number with the default locale's
     * digit grouping.
     */
    public static String scaleString(int scaleValue){
        // An integer instance prints no fraction digits, so 25000 becomes "25,000" in an English
        // locale or "25.000" in a Dutch or German one.
        NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale.getDefault());
        // The same default locale is used for both the format call and the number, so the label
        // follows the device setting.
        return String.format(Locale.getDefault(), "1:%s",
                numberFormat.format(scaleValue));
    }
}
