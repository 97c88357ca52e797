/*
 * Checks that CameraManager turns camera photos and gallery images into waypoints. takePhoto plays
 * one capture: the camera is started, two location fixes arrive 10 s before and 10 s after the
 * photo time, the test checks the capture intent and the single file the manager created, writes a
 * real JPEG there, and reports RESULT_OK. Waypoints are read back from the current waypoint folder
 * through WaypointCache. Native graphics mode makes bitmaps compress and decode real pixels, which
 * the size check of the imported image depends on.
 */
package nl.teltevex.topogps.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.location.service.LocationTestSupport;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * One fixed capture time, so the gallery's DATE_TAKEN can be compared exactly with the time
     * written into EXIF.
     */
    private final long time = new GregorianCalendar(2024, 4, 1, 12, 0, 0).getTimeInMillis();

    /** Writes a JPEG of the size with the EXIF capture time and orientation. */
    private static File photo(File file, int width, int height, long time, int orientation) throws IOException {
        // The JPEG has to exist before ExifInterface opens it, because saveAttributes rewrites the
        // file in place.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The EXIF date layout, formatted with Locale.US so that the digits are never localised.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(time)));
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private static void simulateFix(double lat, double lon, long time) {
        // Moves the main looper clock on 10 s, so each fix is stamped with a later elapsed time
        // than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        // Stamps the fix with the current simulated elapsed time, which matches the clock moved on
        // above.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera opens, the fixes come while it is open, and it returns a photo taken at the time. */
    private void takePhoto(CameraManager camera, FragmentActivity activity, long time, double[][] fixes) throws IOException {
        camera.start(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The photo time lies midway between the two fixes, so the expected position is their
        // mean: (50.85 + 50.86) / 2 = 50.855 and (4.35 + 4.37) / 2 = 4.36.
        simulateFix(fixes[0][0], fixes[0][1], time - 10000);
        simulateFix(fixes[1][0], fixes[1][1], time + 10000);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The manager prepares exactly one file in the app's pictures directory for the camera to
        // write into; the test acts as the camera by writing the JPEG there.
        File[] files = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        photo(files[0], 800, 600, time, ExifInterface.ORIENTATION_NORMAL);
        // true means the manager recognised the request code and handled the result.
        assertTrue(camera.onActivityResult(activity, request.requestCode, Activity.RESULT_OK, null));
    }

    private FList<Waypoint> savedWaypoints() {
        WaypointCache cache = new WaypointCache(app);
        try {
            return cache.loadItemsWithFolderLID(cache.getCurrentFolderLID());
        } finally {
            cache.close();
        }
    }

    @Test
    public void photosBecomeWaypointsAtTheInterpolatedPositionAndNearbyOnesJoin() throws Exception {
        LocationTestSupport.startService(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CameraManager camera = TopoGPSApp.getInstance(app).getCameraManager();
        ByteArrayOutputStream galleryFile = new ByteArrayOutputStream();
        // Captures the bytes the manager writes for media row 1, the first image inserted, so the
        // EXIF it writes to the gallery copy can be read back below.
        shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), galleryFile);

        takePhoto(camera, activity, time, new double[][]{{50.85, 4.35}, {50.86, 4.37}});
        FList<Waypoint> waypoints = savedWaypoints();
        assertEquals(1, waypoints.size());
        assertEquals("Photo 1", waypoints.get(0).getTitle());
        // x holds the latitude and y the longitude.
        assertEquals(50.855, waypoints.get(0).getPositionWGS().x, 1e-9);
        assertEquals(4.36, waypoints.get(0).getPositionWGS().y, 1e-9);
        // The gallery got the photo with its position.
        try (Cursor gallery = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATE_TAKEN}, null, null, null)) {
            assertTrue(gallery.moveToFirst());
            assertEquals(time, gallery.getLong(0));
        }
        float[] latLon = new float[2];
        assertTrue(new ExifInterface(new ByteArrayInputStream(galleryFile.toByteArray())).getLatLong(latLon));
        // EXIF stores coordinates as rationals, so a looser tolerance is used here than for the
        // waypoint.
        assertEquals(50.855, latLon[0], 1e-5);
        assertEquals(4.36, latLon[1], 1e-5);

        // A photo about 2 m away joins the waypoint.
        takePhoto(camera, activity, time + 60000, new double[][]{{50.85501, 4.36001}, {50.85503, 4.36001}});
        waypoints = savedWaypoints();
        assertEquals(1, waypoints.size());
        // Joining turns the title into a range of photo numbers.
        assertEquals("Photos 1 - 2", waypoints.get(0).getTitle());
        FList<ImageItem> images = waypoints.get(0).getImageItems();
        assertEquals(2, images.size());
        // The joined image keeps its own interpolated position rather than taking the waypoint's.
        assertEquals(50.85502, images.get(1).getPositionWGS().x, 1e-9);
        // The map's waypoint manager holds one waypoint too, so joining updated the existing
        // waypoint instead of adding one.
        assertEquals(1, TopoGPSApp.getInstance(app).getMapViewManager().getWaypointManager().getWaypoints().size());
    }

    @Test
    public void importsAGalleryImageResizedAndRotatedAtItsStoredPosition() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "image.jpg");
        values.put(MediaStore.Images.Media.LATITUDE, 46.5);
        values.put(MediaStore.Images.Media.LONGITUDE, 7.5);
        // The media store row carries the position in its latitude and longitude columns, because
        // the JPEG written below has no GPS tags.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        byte[] image = Files.readAllBytes(photo(new File(app.getCacheDir(), "image.jpg"), 3000, 2000, time, ExifInterface.ORIENTATION_ROTATE_90).toPath());
        // Robolectric's media provider keeps the rows; the files' streams stand in here.
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));

        assertTrue(TopoGPSApp.getInstance(app).getCameraManager().importImageUriFromMediaStoreToWaypoint(uri));
        Waypoint waypoint = savedWaypoints().get(0);
        assertEquals("Photo 1", waypoint.getTitle());
        // The position comes from the media store row.
        assertEquals(46.5, waypoint.getPositionWGS().x, 1e-9);
        byte[] savedImage = Files.readAllBytes(new File(waypoint.getImageItems().get(0).getPath()).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(savedImage, 0, savedImage.length);
        assertEquals(1024, saved.getWidth());
        // The 3000 × 2000 image is rotated by 90 degrees to 2000 × 3000, then scaled so that its
        // long side is 1536: 2000 × 1536 / 3000 = 1024.
        assertEquals(1536, saved.getHeight());
    }
}
