/*
 * Opens one SQLiteOpenHelper per application context and hands out its writable database with an
 * extra reference. Each cache gives that reference back in close, so the connection stays open
 * while any cache uses it. onCreate lays out the schema: three folder-tree tables that share the
 * folder-item columns, the track point table keyed by route LID, and two image tables. The static
 * helpers convert between Java values and columns, mapping NaN and null Dates to NULL.
 */
package nl.teltevex.topogps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.Date;

/**
 * The one database of routes, waypoints, route waypoints and their images, shared by all caches of
 * the process (one connection, so nested caches share transactions). Each folder-tree table holds
 * folders (is_folder = 1) and items; folder_lid is the parent's LID, 0 for the root folder. A route
 * waypoint's folder_lid is its route's LID. Doubles are stored as NULL when NaN.
 */
public class ItemsDatabase extends SQLiteOpenHelper {

    public static final String NAME = "items.db";
    public static final String ROUTES = "routes";
    public static final String WAYPOINTS = "waypoints";
    public static final String ROUTE_WAYPOINTS = "route_waypoints";
    public static final String ROUTE_POINTS = "route_points";
    public static final String WAYPOINT_IMAGES = "waypoint_images";
    public static final String ROUTE_WAYPOINT_IMAGES = "route_waypoint_images";

    /**
     * With AUTOINCREMENT, a removed item's lid is not handed out again. FolderItemCache.query
     * reads these columns by name.
     */
    private static final String FOLDER_ITEM_COLUMNS = "lid INTEGER PRIMARY KEY AUTOINCREMENT, unique_id TEXT, "
            + "folder_lid INTEGER NOT NULL, is_folder INTEGER NOT NULL, title TEXT, description TEXT, "
            + "creation_date INTEGER, updated_date INTEGER";
    /**
     * Waypoints and route waypoints share this one layout.
     */
    private static final String WAYPOINT_COLUMNS = FOLDER_ITEM_COLUMNS + ", lat REAL, lon REAL, true_x REAL, "
            + "true_y REAL, true_srs TEXT, altitude REAL, elevation REAL, url TEXT, address TEXT";
    private static final String IMAGE_COLUMNS = "unique_id TEXT PRIMARY KEY, parent_id TEXT, file TEXT, "
            + "img_order INTEGER, lat REAL, lon REAL, creation_date INTEGER";

    /**
     * Helper for the last application context seen; access goes through the synchronized open.
     */
    private static ItemsDatabase shared;
    private final Context appContext;

    private ItemsDatabase(Context appContext) {
        super(appContext, NAME, null, 1);
        this.appContext = appContext;
    }

    /** The shared database of the application that context belongs to. */
    public static synchronized SQLiteDatabase open(Context context) {
        Context app = context.getApplicationContext();
        // Reuses the helper while the application context is the same object. Any other context
        // closes the old helper first.
        if (shared == null || shared.appContext != app) {
            if (shared != null) shared.close(); // another application: a test's
            shared = new ItemsDatabase(app);
        }
        // On first use, getWritableDatabase creates the tables through onCreate.
        SQLiteDatabase db = shared.getWritableDatabase();
        db.acquireReference(); // released by the cache's close()
        return db;
    }

    /** The folder beside the database file, e.g. for image files. */
    public static File directoryBesideDatabase(Context context, String name) {
        // Names a sibling of items.db in the databases folder; the folder itself is not created
        // here.
        return new File(context.getDatabasePath(NAME).getParentFile(), name);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The last five columns hold the track length and bounds that RouteCache writes on save,
        // so lists and filters can use them without reading the points.
        db.execSQL("CREATE TABLE " + ROUTES + " (" + FOLDER_ITEM_COLUMNS + ", type INTEGER, url TEXT, url_name TEXT, "
                + "author TEXT, author_email TEXT, author_url TEXT, copyright_holder TEXT, copyright_year INTEGER, "
                + "copyright_license TEXT, keywords TEXT, app_version TEXT, uid INTEGER, uid_sources TEXT, "
                + "version INTEGER, length REAL, south REAL, west REAL, north REAL, east REAL)");
        db.execSQL("CREATE TABLE " + WAYPOINTS + " (" + WAYPOINT_COLUMNS + ")");
        db.execSQL("CREATE TABLE " + ROUTE_WAYPOINTS + " (" + WAYPOINT_COLUMNS + ")");
        // There is no primary key: point order within a track index comes from rowid when
        // RouteCache reads the points back.
        db.execSQL("CREATE TABLE " + ROUTE_POINTS + " (route_lid INTEGER NOT NULL, track INTEGER NOT NULL, lat REAL, "
                + "lon REAL, altitude REAL, elevation REAL, speed REAL, time INTEGER)");
        db.execSQL("CREATE TABLE " + WAYPOINT_IMAGES + " (" + IMAGE_COLUMNS + ")");
        db.execSQL("CREATE TABLE " + ROUTE_WAYPOINT_IMAGES + " (" + IMAGE_COLUMNS + ")");
        // The indexes match the lookups: children by folder_lid, points by route_lid and images by
        // parent_id.
        for (String table : new String[]{ROUTES, WAYPOINTS, ROUTE_WAYPOINTS}) {
            db.execSQL("CREATE INDEX " + table + "_folder ON " + table + " (folder_lid)");
        }
        db.execSQL("CREATE INDEX " + ROUTE_POINTS + "_route ON " + ROUTE_POINTS + " (route_lid)");
        db.execSQL("CREATE INDEX " + WAYPOINT_IMAGES + "_parent ON " + WAYPOINT_IMAGES + " (parent_id)");
        db.execSQL("CREATE INDEX " + ROUTE_WAYPOINT_IMAGES + "_parent ON " + ROUTE_WAYPOINT_IMAGES + " (parent_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only one
    }

    // ---- Column helpers

    public static double getDouble(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a column the cursor lacks.
        // NULL comes back as NaN, the reverse of put.
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? Double.NaN : c.getDouble(i);
    }

    public static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    public static int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    public static Date getDate(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        // Dates are stored as milliseconds since the epoch; NULL gives null.
        return c.isNull(i) ? null : new Date(c.getLong(i));
    }

    public static void put(ContentValues v, String column, double value) {
        // NaN is stored as NULL so that no NaN value reaches SQLite.
        if (Double.isNaN(value)) v.putNull(column); else v.put(column, value);
    }

    public static void put(ContentValues v, String column, Date date) {
        if (date == null) v.putNull(column); else v.put(column, date.getTime());
    }
}
