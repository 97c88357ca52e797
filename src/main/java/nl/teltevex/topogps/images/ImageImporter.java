/*
 * Turns a photo, given as a MediaStore Uri or a camera file, into an ImageItem stored with a
 * waypoint. Each import finds the photo's position, asks getWaypoint for a target unless one is
 * given, opens a cache fitting the waypoint's type, decodes, resizes and rotates the bitmap, saves
 * it through that cache's image cache and then calls didSaveImageItem. getWaypoint,
 * getPositionWGSAtTimeStamp and didSaveImageItem are hooks that return null or do nothing here, so
 * subclasses supply positions and waypoints. The waypointCache field is shared between the import
 * methods and saveImageItemWithBitmap and closed at the end of each import.
 */
package nl.teltevex.topogps.images;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import nl.teltevex.topogps.database.RouteWaypointCache;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

public class ImageImporter {

    protected Context context;
    /**
     * Set by openWaypointCache before each save and closed in the import's finally;
     * saveImageItemWithBitmap writes through it.
     */
    protected WaypointCache waypointCache;

    public ImageImporter(Context context) {
        // The application context keeps the importer from holding on to a short-lived Activity.
        this.context =context.getApplicationContext();
    }

    /**
     * Prefers a position from the capture time, DATE_TAKEN in milliseconds passed to
     * getPositionWGSAtTimeStamp, and falls back to the latitude and longitude stored in the
     * MediaStore.
     */
    public DBPoint getImagePositionWGSFromMediaStore(Uri mediaUri) {

        TL.v(this, "GET IMAGE POSITION WGS: " +mediaUri );
        ContentResolver cr =context.getContentResolver();
        Cursor cursor =cr.query(
                mediaUri,
                new String[]{
                        MediaStore.Images.ImageColumns.DATE_TAKEN,
                        MediaStore.Images.ImageColumns.LATITUDE,
                        MediaStore.Images.ImageColumns.LONGITUDE},
                null,
                null,
                null);

        if (cursor==null) {
            return null;
        }

        try {
            cursor.moveToFirst();

            // The time lookup wins, so locations gathered during capture override the coordinates
            // stored with the image.
            if (cursor.getCount()>=1) {
                long timeStamp = cursor.getLong(0);
                DBPoint posAtTimeStamp = getPositionWGSAtTimeStamp(timeStamp);
                if (posAtTimeStamp!=null) {
                    return posAtTimeStamp;
                }
            }

            // Coordinates are read only when the cursor carries the three requested columns.
            if (cursor.getColumnCount()!=3) {
                return null;
            }
            double latitude = getDouble(cursor, 1);
            double longitude = getDouble(cursor, 2);
            return new DBPoint(latitude, longitude);
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
    }


    /**
     * In this class the hook returns null, so a subclass must supply the time-to-position lookup.
     */
    protected DBPoint getImagePositionWGSFromFileTimeStamp(File file) {
        if (!file.exists()) {
            return null;
        }
        long timeStamp = ImageManipulator.getTimeStamp(file);
        return getPositionWGSAtTimeStamp(timeStamp);
    }

    /**
     * A missing file gives a null date, which saveImageItemWithBitmap stores as is.
     */
    protected Date getImageCreationDate(File file) {
        if (!file.exists()) {
            return null;
        }
        long timeStamp = ImageManipulator.getTimeStamp(file);
        return new Date(timeStamp);
    }

    private double getDouble(Cursor cursor, int colN) {
        if (cursor==null) {
            return Double.NaN;
        }
        else if (cursor.getType(colN) == Cursor.FIELD_TYPE_NULL) {
            return Double.NaN;
        } else {
            return cursor.getDouble(colN);
        }
    }



    public boolean importImageUriFromMediaStoreToWaypoint(Uri uri) {
        return importImageUriFromMediaStoreToWaypoint(uri, null);
    }

    public boolean importImageUriFromMediaStoreToWaypoint(Uri uri, Waypoint waypoint) {
        TL.v(this, "PROCESS IMAGE AT URI: " +uri +" to waypoint: " +waypoint);

        if (uri == null) {
            return false;
        }

        try {
            DBPoint imageWGSPosition = getImagePositionWGSFromMediaStore(uri);
            TL.v(this, "IMAGE POS: " +imageWGSPosition);

            // A null from getWaypoint, which this base class always returns, ends the import with
            // false before anything is decoded.
            if (waypoint == null) {
                waypoint = getWaypoint(imageWGSPosition);
            }

            if (waypoint == null) {
                return false;
            }

            // Must run before saveImageItemWithBitmap, which writes through waypointCache.
            openWaypointCache(waypoint);

            // fetch bitmap from pictures content provider
            // and resize bitmap so memory requirements will become less
            Bitmap bitmap;
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                StreamTools.closeSafe(is);
            }
            if (bitmap == null) {
                return false;
            }
            // Resizing with 1536 before rotation and storage keeps the bitmaps held in memory
            // smaller.
            bitmap = ImageManipulator.resizeBitmapProportionally(bitmap, 1536);
            if (bitmap == null) {
                return false;
            }

            TL.v(this, "Rotatate image at uri: " +uri);
            // Rotation reads the orientation stored for this Uri and applies it to the already
            // resized bitmap.
            bitmap =ImageManipulator.rotateMediaStoreImageIfRequired(context, bitmap, uri);

            ImageItem savedImageItem=saveImageItemWithBitmap(bitmap, null, waypoint, imageWGSPosition);
            TL.v(this, "svaed to IMAGEITEM: " +savedImageItem);
            if (savedImageItem==null) {
                return false;
            }

            // The hook runs only after the item is stored, so subclasses never see an unsaved
            // item.
            didSaveImageItem(savedImageItem);

            return true;
        } catch (Exception e) {
            // Exceptions from query, decoding or saving all end as false.
            e.printStackTrace();
            return false;
        } finally {
            // Closing here covers every return that follows openWaypointCache.
            if (waypointCache!=null) {
                waypointCache.close();
            }
        }
    }

    /**
     * Copies a MediaStore image to outFile as a resized, rotated JPEG at quality 70 without
     * touching any waypoint; any exception returns false.
     */
    public boolean importImageUriFromMediaStoreToFile(Uri uri, File outFile) {

        // fetch bitmap from pictures content provider
        // and resize bitmap so memory requirements will become less
        try {
            Bitmap bitmap;
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                StreamTools.closeSafe(is);
            }

            if (bitmap == null) {return false;}
            bitmap = ImageManipulator.resizeBitmapProportionally(bitmap, 1536);
            if (bitmap == null) {return false;}
            TL.v(this, "Rotatate image at uri: " +uri);

            bitmap =ImageManipulator.rotateMediaStoreImageIfRequired(context, bitmap, uri);

            FileOutputStream fos=null;
            try {
                fos=new FileOutputStream(outFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            } finally {
                StreamTools.closeSafe(fos);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean importImageFileFromCameraToWaypoint(File file) {
        return importImageFileFromCameraToWaypoint(file, null);
    }


    /**
     * Unlike the MediaStore path, this passes the file's timestamp as the item's creation date,
     * and the position comes only from the time hook.
     */
    public boolean importImageFileFromCameraToWaypoint(File file, Waypoint waypoint) {
        TL.v(this, "PROCESS IMAGE AT File: " +file +" to waypoint: " +waypoint);

        try {
            DBPoint imageWGSPosition = getImagePositionWGSFromFileTimeStamp(file);

            if (waypoint == null) {
                waypoint = getWaypoint(imageWGSPosition);
            }

            if (waypoint == null) {
                return false;
            }

            openWaypointCache(waypoint);

            // decode bitmap from file
            // and resize bitmap so memory requirements will become less
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                TL.v(this, "BITMAP NULL");
                return false;
            }
            bitmap = ImageManipulator.resizeBitmapProportionally(bitmap, 1536);
            if (bitmap == null) {
                return false;
            }

            TL.v(this, "Rotatate image at file: " +file);
            bitmap =ImageManipulator.rotateImageFileIfRequired(bitmap, file);

            Date date = getImageCreationDate(file);
            ImageItem savedImageItem=saveImageItemWithBitmap(bitmap, date, waypoint, imageWGSPosition);
            TL.v(this, "svaed to IMAGEITEM: " +savedImageItem);
            if (savedImageItem==null) {
                return false;
            }

            didSaveImageItem(savedImageItem);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (waypointCache!=null) {
                waypointCache.close();
            }
        }
    }

    private void openWaypointCache(Waypoint waypoint) {
        // Route waypoints keep their images in a RouteWaypointCache; any other type, or null, uses
        // the plain WaypointCache.
        if (waypoint != null && waypoint.waypointType==WaypointType.ROUTE) {
            waypointCache =new RouteWaypointCache(context);
        } else {
            waypointCache =new WaypointCache(context);
        }
    }

    /**
     *
     * @param bitmap Bitmap
     * @param imageTimeStamp Date - creation date of the image, may be null
     * @param waypoint Waypoint
     * @param imagePos DBPoint - position of the image, may be null
     * @return ImageItem, or null if saving failed
     */
    private ImageItem saveImageItemWithBitmap(Bitmap bitmap, Date imageTimeStamp, Waypoint waypoint, DBPoint imagePos) {
        // The item points at its waypoint through the unique parent ID; position is set only when
        // known, while a null date is stored as is.
        ImageItem imageItem=new ImageItem();
        if (imagePos!=null) {
            imageItem.setPositionWGS(imagePos);
        }
        imageItem.setCreationDate(imageTimeStamp);

        imageItem.setUniqueParentID(waypoint.getUniqueID());

        // On a failed save nothing is added to the waypoint, and the null return makes the caller
        // report false without calling didSaveImageItem.
        if (!waypointCache.getImagesCache().saveItem(imageItem, bitmap)) {
            return null;
        }
        // The waypoint's in-memory list gains the item only after the cache accepted it.
        waypoint.getImageItems().add(imageItem);

        return imageItem;
    }
    /**
     * didSaveImageItem can be overridden to add functionality, like adding this ImageItem to a current Waypoint
     * @param imageItem ImageItem
     */
    protected void didSaveImageItem(ImageItem imageItem) {}


    /**
     *
     * @param imageWGSPosition the position of the image, if it exists
     * @return      the waypoint to which the image need to be stored.
     */
    protected Waypoint getWaypoint(DBPoint imageWGSPosition) { return null; }

    /**
     * Default gives no position, so the MediaStore path falls back to stored coordinates and the
     * file path gets none.
     */
    protected DBPoint getPositionWGSAtTimeStamp(long timeStamp) { return null;}

}
