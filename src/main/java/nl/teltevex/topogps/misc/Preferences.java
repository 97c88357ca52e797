/*
 * Reads and writes every setting and saved screen state through one private SharedPreferences
 * file, with a getter and a setter per value and save methods for whole state objects. Each getter
 * supplies its own fallback, so a missing key, or an enum name that no longer exists, yields a
 * default instead of an error. Writes go through apply, so memory is updated at once and the disk
 * later. Compound saves put all their keys into one editor, so the keys are written together.
 */
package nl.teltevex.topogps.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import nl.teltevex.topogps.cache.CacheDirectories;
import nl.teltevex.topogps.database.CurrentFolder;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.filter.base.Filter;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;
import nl.teltevex.topogps.folder.filter.impl.WaypointFilterParameters;
import nl.teltevex.topogps.main.screen.MainScreenState;
import nl.teltevex.topogps.main.screen.addons.menu.MenuState;
import nl.teltevex.topogps.mapinfo.legend.LegendScrollState;
import nl.teltevex.topogps.mapviewmanager.MapViewState;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The app's settings and remembered state, in the app's default SharedPreferences. Enums are
 * stored by name (FilterState by raw value), doubles as the long bits of the value (see
 * getDouble), a filter under its key
 * plus ".text", ".area" (name), ".lat", ".lon", ".positionTitle", ".maxDistanceInKM" and, for
 * routes, ".type" (raw value, -1 for any).
 */
public class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        // The file name is the package name plus "_preferences", the same name PreferenceManager
        // uses for the default preferences, so both read the same values.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    // ---- Plain values by key

    /** 0 when nothing is stored. */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        // apply returns before the write reaches disk, but getInt sees the new value at once.
        preferences.edit().putInt(key, value).apply();
    }

    private double getDouble(String key, double fallback) {
        // Doubles are stored as raw long bits, so they come back bit for bit, NaN included.
        // contains is checked first because a missing key would otherwise read as 0L, that is 0.0,
        // instead of the fallback.
        return preferences.contains(key) ? Double.longBitsToDouble(preferences.getLong(key, 0)) : fallback;
    }

    private <E extends Enum<E>> E getEnum(String key, Class<E> type, E fallback) {
        try {
            // Names are matched exactly; a name with no matching constant throws
            // IllegalArgumentException and yields the fallback. The fallback must not be null,
            // because its name is the default string.
            return Enum.valueOf(type, preferences.getString(key, fallback.name()));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    // ---- Settings

    public FormatSystemOfMeasurement getSystemOfMeasurement() {
        return getEnum("systemOfMeasurement", FormatSystemOfMeasurement.class, FormatSystemOfMeasurement.METRIC);
    }

    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        preferences.edit().putString("systemOfMeasurement", systemOfMeasurement.name()).apply();
    }

    public AngleFormat getAngleFormat() {
        return getEnum("angleFormat", AngleFormat.class, AngleFormat.DEGREES);
    }

    public void setAngleFormat(AngleFormat angleFormat) {
        preferences.edit().putString("angleFormat", angleFormat.name()).apply();
    }

    /** A value for Activity.setRequestedOrientation. */
    public int getDisplayOrientation() {
        // Defaults to SCREEN_ORIENTATION_UNSPECIFIED, which leaves the orientation to the system.
        return preferences.getInt("displayOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void setDisplayOrientation(int orientation) {
        preferences.edit().putInt("displayOrientation", orientation).apply();
    }

    public void setAutoLockDisplay(boolean autoLock) {
        preferences.edit().putBoolean("autoLockDisplay", autoLock).apply();
    }

    public boolean shouldAutoLockDisplay() {
        return preferences.getBoolean("autoLockDisplay", false);
    }

    /** 0: internal storage, 1: external storage (CacheDirectories). */
    public int getCacheStorageType() {
        return preferences.getInt("cacheStorageType", CacheDirectories.STORAGE_INTERNAL);
    }

    /** 0: internal storage. */
    public void setCacheStorageType(int type) {
        preferences.edit().putInt("cacheStorageType", type).apply();
    }

    public void setCanShowBackgroundRecordingBatteryDialog(boolean canShow) {
        preferences.edit().putBoolean("canShowBackgroundRecordingBatteryDialog", canShow).apply();
    }

    /** The colour (ARGB) of the track being recorded. */
    public int getRecordLineColor() {
        return preferences.getInt("recordLineColor", 0xFFE0301E);
    }

    /** The line width in points of the track being recorded. */
    public double getRecordLineWidth() {
        return getDouble("recordLineWidth", 4);
    }

    // ---- Position search

    public String getPositionSearchQuery() {
        // Null when no query was stored.
        return preferences.getString("positionSearchQuery", null);
    }

    public void setPositionSearchQuery(String query) {
        preferences.edit().putString("positionSearchQuery", query).apply();
    }

    public boolean getSaveSearchResultsAsWaypoint() {
        return preferences.getBoolean("saveSearchResultsAsWaypoint", false);
    }

    public void setSaveSearchResultsAsWaypoint(boolean save) {
        preferences.edit().putBoolean("saveSearchResultsAsWaypoint", save).apply();
    }

    /** 0: true north, 1: magnetic north. */
    public int getCompassDirectionNorth() {
        return preferences.getInt("compassDirectionNorth", 0);
    }

    public void setCompassDirectionNorth(int north) {
        preferences.edit().putInt("compassDirectionNorth", north).apply();
    }

    public ProjectionID getDefaultCoordinateInputProjectionID() {
        return getEnum("defaultCoordinateInputProjectionID", ProjectionID.class, ProjectionID.WGS84);
    }

    public void setDefaultCoordinateInputProjectionID(ProjectionID projectionID) {
        preferences.edit().putString("defaultCoordinateInputProjectionID", projectionID.name()).apply();
    }

    /** Null when no position is known. */
    public DBPoint getLastKnownPositionWGS() {
        // Both coordinates must be present; one alone gives null rather than a half-known point.
        if (!preferences.contains("lastKnownLat") || !preferences.contains("lastKnownLon")) return null;
        // Latitude goes in x and longitude in y, the same way putPoint stores them.
        return new DBPoint(getDouble("lastKnownLat", 0), getDouble("lastKnownLon", 0));
    }

    // ---- Map view

    public MapViewState getMapViewState() {
        // The raw string only tells an absent ID from a present one: no name gives a null map ID,
        // and an unknown stored name falls back to MapID.OSM.
        String mapID = preferences.getString("mapViewMapID", null);
        // Only the latitude key is checked, because save writes both keys together through
        // putPoint.
        DBPoint center = preferences.contains("mapViewCenterLat") ? new DBPoint(getDouble("mapViewCenterLat", 0), getDouble("mapViewCenterLon", 0)) : null;
        // NaN marks a scale that was never saved.
        return new MapViewState(mapID == null ? null : getEnum("mapViewMapID", MapID.class, MapID.OSM), center, getDouble("mapViewScale", Double.NaN), getLastKnownPositionWGS());
    }

    public void save(MapViewState state) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null map ID, like a null point below, leaves the stored value as it is rather than
        // clearing it.
        if (state.mapID != null) editor.putString("mapViewMapID", state.mapID.name());
        putPoint(editor, "mapViewCenterLat", "mapViewCenterLon", state.centerWGS);
        putPoint(editor, "lastKnownLat", "lastKnownLon", state.lastKnownPositionWGS);
        // The scale is always written, NaN included, and apply writes the whole editor in one
        // step.
        editor.putLong("mapViewScale", Double.doubleToLongBits(state.scale)).apply();
    }

    private static void putPoint(SharedPreferences.Editor editor, String latKey, String lonKey, DBPoint point) {
        if (point == null) return;
        editor.putLong(latKey, Double.doubleToLongBits(point.x)).putLong(lonKey, Double.doubleToLongBits(point.y));
    }

    // ---- Main screen

    public MainScreenState getMainScreenState() {
        MainScreenState state = new MainScreenState();
        // Defaults come from a new MainScreenState, so missing keys keep its initial values.
        state.menuState = getEnum("mainScreenMenuState", MenuState.class, state.menuState);
        state.dashboardPanelIndex = preferences.getInt("mainScreenDashboardPanel", state.dashboardPanelIndex);
        return state;
    }

    public void save(MainScreenState state) {
        preferences.edit().putString("mainScreenMenuState", state.menuState.name()).putInt("mainScreenDashboardPanel", state.dashboardPanelIndex).apply();
    }

    /** LIDs stored under key (setLIDs), empty when none. */
    public FList<Integer> getLIDs(String key) {
        FList<Integer> LIDs = new FList<>();
        // Stored as a comma list such as "3,17,42". A missing or empty string splits into one
        // empty piece, which is skipped; a piece that is not a number makes parseInt throw.
        for (String LID : preferences.getString(key, "").split(",")) {
            if (!LID.isEmpty()) LIDs.add(Integer.parseInt(LID));
        }
        return LIDs;
    }

    public void setLIDs(String key, FList<Integer> LIDs) {
        // An empty list is written as an empty string, which getLIDs reads back as an empty list.
        preferences.edit().putString(key, TextUtils.join(",", LIDs)).apply();
    }

    // ---- Legend

    /** Never null; its map ID is null while no legend was scrolled. */
    public LegendScrollState getLegendScrollState() {
        // The presence of the key decides whether the ID is null; a stored name that is no longer
        // in MapID falls back to OSM.
        MapID mapID = preferences.contains("legendScrollMapID") ? getEnum("legendScrollMapID", MapID.class, MapID.OSM) : null;
        return new LegendScrollState(mapID, preferences.getInt("legendScrollPosition", 0));
    }

    public void setLegendScrollState(LegendScrollState state) {
        // The state's map ID must not be null here, because its name is what gets stored.
        preferences.edit().putString("legendScrollMapID", state.getMapID().name()).putInt("legendScrollPosition", state.getScrollPosition()).apply();
    }

    // ---- Folders and filters

    /** 0 for a folder never stored. */
    public CurrentFolder getCurrentFolder() {
        CurrentFolder folder = new CurrentFolder();
        folder.routeFolderLID = preferences.getInt("routeFolderLID", 0);
        folder.waypointFolderLID = preferences.getInt("waypointFolderLID", 0);
        return folder;
    }

    public void save(CurrentFolder folder) {
        preferences.edit().putInt("routeFolderLID", folder.routeFolderLID).putInt("waypointFolderLID", folder.waypointFolderLID).apply();
    }

    public FilterState getFilterState(String key) {
        // Stored as the enum's raw int; when nothing is stored, the DISABLED raw value is read,
        // which gives DISABLED.
        return FilterState.createWithRawValue(preferences.getInt(key, FilterState.DISABLED.getRawValue()), FilterState.DISABLED);
    }

    public void setFilterState(String key, FilterState filterState) {
        preferences.edit().putInt(key, filterState.getRawValue()).apply();
    }

    /** Stores the filter under key as readFilter reads it back (with ".type" for route filters). */
    public void save(String key, Filter filter) {
        // The position keys are removed first, so a filter without a position clears a stale one.
        // SharedPreferences applies an editor's removals before its puts, so the values putPoint
        // writes below still win. A null text or positionTitle removes that key, and readFilter
        // then falls back to the filter's default.
        SharedPreferences.Editor editor = preferences.edit().putString(key + ".text", filter.text)
                .putString(key + ".area", filter.area.name()).putString(key + ".positionTitle", filter.positionTitle)
                .putLong(key + ".maxDistanceInKM", Double.doubleToLongBits(filter.maxDistanceInKM))
                .remove(key + ".lat").remove(key + ".lon");
        putPoint(editor, key + ".lat", key + ".lon", filter.positionWGS);
        if (filter instanceof RouteFilterParameters) {
            RouteType type = ((RouteFilterParameters) filter).type;
            // -1 marks any type; getRouteFilterParameters turns every negative value back into
            // null.
            editor.putInt(key + ".type", type == null ? -1 : type.getRawValue());
        }
        editor.apply();
    }

    public WaypointFilterParameters getWaypointFilterParameters() {
        WaypointFilterParameters filter = new WaypointFilterParameters();
        // Waypoint filters always use this one fixed key, while route filters take their key from
        // the caller.
        readFilter("waypointFilterPars", filter);
        return filter;
    }

    public RouteFilterParameters getRouteFilterParameters(String key) {
        RouteFilterParameters filter = new RouteFilterParameters();
        readFilter(key, filter);
        // A missing type reads as -1, so a route filter that was never saved gets a null type,
        // which means any type.
        int type = preferences.getInt(key + ".type", -1);
        filter.type = type < 0 ? null : RouteType.createWithRawValue(type, RouteType.UNKNOWN);
        return filter;
    }

    private void readFilter(String key, Filter filter) {
        // Every field falls back to the value the filter already holds, so a new filter keeps its
        // defaults for missing keys.
        filter.text = preferences.getString(key + ".text", filter.text);
        filter.area = getEnum(key + ".area", Filter.Area.class, filter.area);
        // Without a stored latitude, positionWGS keeps its initial value; save removes both keys
        // for a filter that has no position.
        if (preferences.contains(key + ".lat")) {
            filter.positionWGS = new DBPoint(getDouble(key + ".lat", 0), getDouble(key + ".lon", 0));
        }
        filter.positionTitle = preferences.getString(key + ".positionTitle", filter.positionTitle);
        filter.maxDistanceInKM = getDouble(key + ".maxDistanceInKM", filter.maxDistanceInKM);
    }
}
