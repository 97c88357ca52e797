/*
 * Stores waypoint images as files plus database rows. The two saveItem variants differ only in how
 * the bytes reach the temp file. The shared save creates both folders, writes, renames the file
 * into place, then inserts the row, and only after that updates the item's ID and path. Loading
 * rebuilds items from rows, resolving each stored file name against this cache's folder, and
 * removal deletes the files before their rows. Each instance holds its own database reference
 * until close.
 */
package nl.teltevex.topogps.database.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import nl.teltevex.topogps.database.ItemsDatabase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.FilesTools;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The images of the normal waypoints: files in a folder beside the database, named by the image's
 * unique ID, and rows linking them to the waypoint's unique ID. A file is written into the temp
 * folder first and then moved in place, so the temp folder only holds what an interrupted save
 * left behind.
 */
public class WaypointImagesCache {

    private static final String DIRECTORY = "waypoint_images";

    private final SQLiteDatabase db;
    private final String table;
    private final File directory;
    private final File tempDirectory;

    public WaypointImagesCache(Context context) {
        this(context, ItemsDatabase.WAYPOINT_IMAGES, DIRECTORY);
    }

    protected WaypointImagesCache(Context context, String table, String directoryName) {
        this.db = ItemsDatabase.open(context);
        this.table = table;
        this.directory = ItemsDatabase.directoryBesideDatabase(context, directoryName);
        // The temp folder name is the final folder name plus _temp, the same name that
        // cleanTempDirectory clears.
        this.tempDirectory = ItemsDatabase.directoryBesideDatabase(context, directoryName + "_temp");
    }

    public static void cleanTempDirectory(Context context) {
        clean(ItemsDatabase.directoryBesideDatabase(context, DIRECTORY + "_temp"));
    }

    protected static void clean(File tempDirectory) {
        try {
            FilesTools.deleteRecursively(tempDirectory);
        } catch (IOException e) {
            // what is left is cleaned the next time
        }
    }

    public void close() {
        db.releaseReference();
    }

    /** Stores a copy of the file at sourcePath; sets the item's unique ID (when null) and path. */
    public boolean saveItem(ImageItem item, String sourcePath) {
        // Returns false for a null path, a missing file or a directory, before any folder is
        // created.
        if (sourcePath == null || !new File(sourcePath).isFile()) return false;
        // The lowercased extension becomes the stored file's extension, so photo.PNG is stored as
        // <id>.png; a path without an extension gets jpg.
        String extension = StringTools.getLowercasedExtension(sourcePath);
        try (InputStream in = new FileInputStream(sourcePath)) {
            // The input stream stays open while save runs inside this try block, and it is closed
            // afterwards whatever the result.
            return save(item, extension == null ? "jpg" : extension, out -> StreamTools.writeToFile(in, out));
        } catch (IOException e) {
            return false;
        }
    }

    /** Stores the bitmap as a JPEG file; sets the item's unique ID (when null) and path. */
    public boolean saveItem(ImageItem item, Bitmap bitmap) {
        if (bitmap == null) return false;
        // JPEG at quality 90; a false result from compress becomes an IOException, so save deletes
        // the partial temp file and returns false.
        return save(item, "jpg", file -> {
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("JPEG compression failed");
            }
        });
    }

    /**
     * Lets both sources throw IOException into the single cleanup path in save.
     */
    private interface ContentWriter {
        void write(File file) throws IOException;
    }

    private boolean save(ImageItem item, String extension, ContentWriter writer) {
        // Fails before anything is written when either folder is missing and cannot be created.
        if (!FilesTools.checkIfExistsOrCreateDirectory(directory) || !FilesTools.checkIfExistsOrCreateDirectory(tempDirectory)) {
            return false;
        }
        // An item that already has an ID keeps it, and the row is inserted with CONFLICT_REPLACE,
        // so a conflicting row is replaced rather than duplicated.
        String uniqueID = item.getUniqueID() == null ? UUID.randomUUID().toString() : item.getUniqueID();
        String fileName = uniqueID + "." + extension;
        File temp = new File(tempDirectory, fileName);
        File file = new File(directory, fileName);
        try {
            writer.write(temp);
            // renameTo only reports failure by returning false, so it is turned into an exception
            // to reach the cleanup.
            if (!temp.renameTo(file)) throw new IOException("Could not move " + temp);
            ContentValues v = new ContentValues();
            v.put("unique_id", uniqueID);
            v.put("parent_id", item.getUniqueParentID());
            v.put("file", fileName);
            v.put("img_order", item.getOrder());
            DBPoint p = item.getPositionWGS();
            // An absent position is stored as NaN in both columns, the same convention
            // WaypointCache uses.
            ItemsDatabase.put(v, "lat", p == null ? Double.NaN : p.x);
            ItemsDatabase.put(v, "lon", p == null ? Double.NaN : p.y);
            ItemsDatabase.put(v, "creation_date", item.getCreationDate());
            db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // After any failure the item keeps its old ID and path, because they are set only
            // below.
            temp.delete();
            return false;
        }
        item.setUniqueID(uniqueID);
        item.setPath(file.getAbsolutePath());
        return true;
    }

    /** The images of the waypoint with this unique ID, in their order. */
    public FList<ImageItem> loadItemsWithParentID(String uniqueParentID) {
        FList<ImageItem> items = new FList<>();
        // A null parent ID gives an empty list without a query.
        if (uniqueParentID == null) return items;
        // Sorted by img_order, with rowid breaking ties, e.g. orders 1, 0, 1 inserted in that
        // order come back as 0, 1, 1 with the two 1s in insertion order.
        try (Cursor c = db.query(table, null, "parent_id = ?", new String[]{uniqueParentID}, null, null, "img_order, rowid")) {
            while (c.moveToNext()) {
                ImageItem item = new ImageItem();
                item.setUniqueID(ItemsDatabase.getString(c, "unique_id"));
                item.setUniqueParentID(uniqueParentID);
                // Rows hold only the file name; the full path is rebuilt from this cache's folder
                // on every load.
                item.setPath(new File(directory, ItemsDatabase.getString(c, "file")).getAbsolutePath());
                item.setOrder(ItemsDatabase.getInt(c, "img_order"));
                double lat = ItemsDatabase.getDouble(c, "lat");
                if (!Double.isNaN(lat)) item.setPositionWGS(new DBPoint(lat, ItemsDatabase.getDouble(c, "lon")));
                item.setCreationDate(ItemsDatabase.getDate(c, "creation_date"));
                items.add(item);
            }
        }
        return items;
    }

    /** Removes the rows and files of the waypoint's images. */
    public void removeItemsWithParentID(String uniqueParentID) {
        // Files are found through the same load, so their paths point into this cache's folder; a
        // failed file delete is ignored and the rows are still removed.
        for (ImageItem item : loadItemsWithParentID(uniqueParentID)) {
            new File(item.getPath()).delete();
        }
        // Skipped for a null ID, in which case the loop above was already empty.
        if (uniqueParentID != null) db.delete(table, "parent_id = ?", new String[]{uniqueParentID});
    }
}
