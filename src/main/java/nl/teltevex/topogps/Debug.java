/*
 * Build-time switches for test and simulation behaviour, held as static final constants. Booleans
 * and Strings set to literals are compile-time constants, so javac copies their values into the
 * code that reads them, and changing one means recompiling that code as well. Only three booleans
 * are true here: TEST_MAP_BOUNDARIES, LOG_CAT and DEBUG_MODUS. The rest are false.
 */
package nl.teltevex.topogps;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

public class Debug {

    public static final boolean CONSUME_TEST_PURCHASE = false;

    // Test purchase parameters
    public static final String  TEST_PURCHASE_SKU = "android.test.purchased";

    /**
     * A MapID enum reference is not a compile-time constant, so callers read it at run time rather
     * than having it inlined.
     */
    public static final MapID   TEST_PURCHASE_MAP_ID = MapID.LU_TOPO;

    public static final boolean TEST_PURCHASE = false;

    public static final boolean TEST_BUY_SUBSCRIPTION = false;

    public static final boolean TEST_CLEAN_BOUGHTTABLE = false;

    public static final boolean SLOW_IMPORT = false;

    public static final boolean CHECK_LICENSE = false;

    public static final boolean TEST_MAP_BOUNDARIES = true;

    public static final boolean TEST_MAPSCREENSHOT = false;

    public static final boolean TEST_TILE_PURCHASE_QUEUE_INVALID_TABLE = false;

    public static final boolean TEST_RELOAD_BASELAYER_CACHE = false;

    public static final boolean TEST_UPDATE_MAPVIEW_OFFSETS = false;

    public static final boolean MAKE_SCREENSHOTS = false;

        /**
         * Holds null, which is not a constant expression, so unlike the literal flags this field
         * is read at run time and any code using it receives null.
         */
        public static final String SCREENSHOT_TILE_PRICE = null;

    public static final boolean TEST_ROTABLE_LAYER = false;

    public static final boolean ADD_TILE_INFO_LAYER = false;

    public static final boolean USE_ROUTE_LOCATION_PROVIDER = false;

    public static final boolean USE_S3 = false;

    public static final boolean LOG_CAT = true;

    /**
     * One of the three switches left on, together with LOG_CAT and TEST_MAP_BOUNDARIES.
     */
    public static final boolean DEBUG_MODUS = true;

    public static final boolean SIMULATE_NO_BOUGHT_MAPS = false;

    public static final boolean SIMULATE_SERVER_NOT_AVAILABLE = false;

    public static final boolean SIMULATE_SERVER_STORE_FAILURE = false;

    public static final boolean TEST_ROUTE_TRACK_RECOVERY = false;

    public static final boolean TEST_INITIAL_TRANSACTION_ID = false;

    public static final boolean SYNC_RANDOM_TRANSACTION_ID = false;

    /**
     * A literal String, so it is inlined into readers just like the boolean switches.
     */
    public static final String SIMULATED_INITIAL_TRANSACTION_ID = "GPA.414393";

    public static final boolean ALL_LAYERS_FOR_FREE = false;

    public static final boolean ALL_MAPS_FOR_FREE = false;

    public static final boolean FORCE_SHOW_WHATS_NEW_POPUP = false;

    // Slow processing of route surface information
    public static final boolean SLOW_ROUTE_PATH_COMPUTATION = false;

    public static final boolean SHOW_CALIBRATION_POPUP = false;

    public static final boolean SIMULATE_NO_EARLIER_SWISS_MAP_PURCAHSE = false;

    // Switch off the access table in the purchase scheme.
    public static final boolean SWITCH_OFF_TILE_ACCESS_TABLE = false;

}
