/*
 * Writes photos into the shared MediaStore images collection. insertImage first stamps the
 * position into the file's own EXIF GPS tags, using degreesMinutesSeconds for the rational
 * strings. It then creates a MediaStore row and streams the file's bytes into it, and it deletes
 * the row again if copying fails. checkPermission and requestPermission handle
 * WRITE_EXTERNAL_STORAGE, which writing needs before Android 10.
 */
package nl.teltevex.topogps.images;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.FileInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/** The device's photo gallery (MediaStore): the permission to add to it, and adding a photo with its position. */
public class MediaGallery {

    /** Adding to the gallery needs the storage permission only before Android 10. */
    public static boolean checkPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermission(FragmentActivity activity) {
        // The enum ordinal is used as the request code, so the result is matched to
        // WRITE_GALLERY_PERMISSION_REQUEST by ordinal.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                RequestID.WRITE_GALLERY_PERMISSION_REQUEST.ordinal());
    }

    /** EXIF's rational form of an angle, e.g. 4.5 gives "4/1,30/1,0/10000". */
    private static String degreesMinutesSeconds(double angle) {
        // The sign is dropped here because the hemisphere goes into the REF tags. Example 52.3731:
        // degrees 52, minutes 22.386, and 0.386 × 600000 = 231600 give "52/1,22/1,231600/10000",
        // which is 23.16 seconds.
        angle = Math.abs(angle);
        int degrees = (int) angle;
        double minutes = (angle - degrees) * 60;
        return degrees + "/1," + (int) minutes + "/1," + Math.round((minutes - (int) minutes) * 600000) + "/10000";
    }

    /**
     * Adds a copy of the JPEG file, dated by its capture time; a given position (lat, lon) goes
     * into the file's EXIF data first. A failure leaves the gallery as it was.
     */
    public static void insertImage(ContentResolver contentResolver, File file, DBPoint wgs) {
        try {
            if (wgs != null) {
                // saveAttributes rewrites the source file itself, so the position stays in it even
                // if the gallery insert fails later. x is written as latitude and y as longitude.
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, degreesMinutesSeconds(wgs.x));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, wgs.x < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, degreesMinutesSeconds(wgs.y));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, wgs.y < 0 ? "W" : "E");
                exif.saveAttributes();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // DATE_TAKEN is in milliseconds, the same unit getTimeStamp returns for the EXIF date
            // or the modification time.
            values.put(MediaStore.Images.Media.DATE_TAKEN, ImageManipulator.getTimeStamp(file));
            // From Android 10 on these columns are not filled, so the position reaches the gallery
            // only through the EXIF tags.
            if (wgs != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.LATITUDE, wgs.x);
                values.put(MediaStore.Images.Media.LONGITUDE, wgs.y);
            }
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null URI means no row was created, so there is nothing to remove.
            if (uri == null) return;
            // A null output stream is skipped by try-with-resources, and the first write then
            // throws, which also ends in the delete below.
            try (InputStream in = new FileInputStream(file); OutputStream out = contentResolver.openOutputStream(uri)) {
                byte[] buffer = new byte[16384];
                // read gives -1 at the end of the file, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException | RuntimeException e) {
                // Removing the half-filled row keeps an empty or truncated entry out of the
                // gallery.
                contentResolver.delete(uri, null, null);
            }
        } catch (IOException | RuntimeException e) {
            // the photo stays out of the gallery
        }
    }
}
