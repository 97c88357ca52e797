/*
 * Reads photo metadata through Android's ExifInterface and makes bitmaps upright or smaller with
 * the Bitmap factory calls. No method throws. An unreadable date gives the file's modification
 * time, and an unreadable orientation leaves the bitmap as it is. The two rotate methods differ
 * only in where the EXIF data comes from, and both pass the orientation tag to the shared private
 * rotate.
 */
package nl.teltevex.topogps.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Capture time, size and orientation of photos, read from their EXIF data. */
public class ImageManipulator {

    /** The capture time in ms: the EXIF date the photo was taken (the device's local time), else the file's last change. */
    public static long getTimeStamp(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (date == null) date = exif.getAttribute(ExifInterface.TAG_DATETIME);
            // The pattern matches EXIF's colon-separated date form. Locale.US keeps the parsing
            // independent of the device language, and the formatter's default time zone reads the
            // date as device-local time. A missing tag leaves parsed null and leads to the
            // fallback.
            Date parsed = date == null ? null : new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date);
            if (parsed != null) return parsed.getTime();
        } catch (IOException | ParseException e) {
            // no readable EXIF date
        }
        // File.lastModified gives 0 when the file is missing or unreadable.
        return file.lastModified();
    }

    /** Scaled down so that its longer side is at most maxSide; smaller bitmaps are returned as they are. */
    public static Bitmap resizeBitmapProportionally(Bitmap bitmap, int maxSide) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSide) return bitmap;
        // Example: 4000x3000 with maxSide 1000 gives factor 0.25 and a 1000x750 bitmap.
        // Math.max(1, …) keeps a very thin side at 1 px, such as 2 px scaled by 0.2, because
        // createScaledBitmap rejects a zero size.
        double factor = maxSide / (double) longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) Math.round(bitmap.getWidth() * factor)),
                Math.max(1, (int) Math.round(bitmap.getHeight() * factor)), true);
    }

    /** Turned upright as the EXIF orientation of the image at the media URI says. */
    public static Bitmap rotateMediaStoreImageIfRequired(Context context, Bitmap bitmap, Uri uri) {
        // ExifInterface's InputStream constructor needs Android 7.0 (N), so older versions keep
        // the bitmap unrotated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? bitmap : rotate(bitmap, new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException | RuntimeException e) {
            return bitmap;
        }
    }

    /** Turned upright as the EXIF orientation of the file says. */
    public static Bitmap rotateImageFileIfRequired(Bitmap bitmap, File file) {
        try {
            return rotate(bitmap, new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return bitmap;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        // Mirrored or transposed orientations map to 0, so those bitmaps are left as they are.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A new bitmap comes back, and the input bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
