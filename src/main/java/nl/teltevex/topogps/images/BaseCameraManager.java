/*
 * Runs one photo capture from start to import. It checks gallery permission, launches the system
 * camera, gathers locations while the camera is open, and on the result hands the photo to the
 * ImageImporter pipeline, whose position lookup calls getPositionWGSAtTimeStamp here. Above KitKat
 * the camera writes into a temp file shared through a FileProvider; on older levels the photo
 * comes back as a media Uri in the result intent. A bound LocationService feeds onLocationChanged,
 * which appends to the shared locations list. Calls run start, then a permission or activity
 * result, then finish, which deletes the temp file and unbinds.
 */
package nl.teltevex.topogps.images;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.service.LocationService;
import nl.teltevex.topogps.location.service.LocationServiceBinder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.waypoint.Waypoint;

public class BaseCameraManager extends ImageImporter implements ExtendedLocationListener {

    /**
     * The test in useNewCamera is strict, so KitKat itself still takes the old camera path.
     */
    private static final int MAX_OLD_CAMERA_SDK_INT = Build.VERSION_CODES.KITKAT;

    private final boolean useNewCamera = (Build.VERSION.SDK_INT > MAX_OLD_CAMERA_SDK_INT);

    protected LocationService locationService;
    /**
     * Locations for the current capture in arrival order; start resets and seeds it, the location
     * listener appends to it.
     */
    protected ArrayList<Location> locations=new ArrayList<>();
    /**
     * Set only between a successful camera launch on the new path and finish.
     */
    private File capturedImageFile = null;

    /* CONSTRUCTION */

    public BaseCameraManager(Context context) {
        super(context);
    }

    /* PUBLIC METHODS */

    public void start(FragmentActivity activity, ExtendedLocation extendedLocation) {
        // Clearing keeps locations from an earlier capture from being matched to this photo's
        // time.
        locations.clear();
        if (extendedLocation!=null) {
            locations.add(extendedLocation.getLocation());
        }
        // Without permission the capture stops here and resumes only when a
        // WRITE_GALLERY_PERMISSION_REQUEST result reaches onRequestPermissionsResult or the
        // waypoint onActivityResult.
        if (!MediaGallery.checkPermission(activity)) {
            MediaGallery.requestPermission(activity);
            return;
        }
        startCapture(activity);
    }

    private void startCapture(Activity activity) {

        // The location service is bound only after the camera activity was launched, so no
        // listener is registered when no camera app answered.
        if (useNewCamera) {
            capturedImageFile = openCamera(activity);
            if (capturedImageFile != null) {
                bindToLocationService();
            }
        } else if (openCameraOld(activity)) {
            bindToLocationService();
        }
    }

    public void finish() {
        if (capturedImageFile != null) {
            capturedImageFile.delete();
            capturedImageFile = null;
        }
        unbindFromLocationService();
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // Other request codes are left to other handlers by returning false.
        if (requestCode !=RequestID.CAMERA.ordinal()) return false;

        TL.v(this, "Camera activity result");

        if (resultCode == Activity.RESULT_OK) {

            if (useNewCamera) {

                if (capturedImageFile==null) return true;

                TL.v(this, "CAPTURED IMAGE File" + capturedImageFile);
                // The import must come before finish below, which deletes this file; with no
                // waypoint given, getWaypoint picks the target.
                importImageFileFromCameraToWaypoint(capturedImageFile);

                // The position is the file's timestamp matched against the locations gathered
                // while the camera was open; it may be null and is passed to the gallery insert as
                // is.
                DBPoint imagePosition = getImagePositionWGSFromFileTimeStamp(capturedImageFile);
                if (MediaGallery.checkPermission(context)) {
                    MediaGallery.insertImage(
                            context.getContentResolver(),
                            capturedImageFile,
                            imagePosition);
                }
            } else {
                // A missing intent or Uri imports nothing, but finish still runs.
                if (data != null) {
                    Uri mediaUri = data.getData();
                    if (mediaUri != null) {
                        importImageUriFromMediaStoreToWaypoint(mediaUri);
                    }
                }
            }
        }
        // Runs for cancelled results too, so the empty temp file is removed and the location
        // service released.
        finish();
        return true;
    }

    /**
     * Attaches the photo to the given waypoint; a null waypoint makes the importer fall back to
     * getWaypoint. This overload also restarts capture when the gallery permission request
     * returns.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Waypoint waypoint) {

        if (requestCode == RequestID.WRITE_GALLERY_PERMISSION_REQUEST.ordinal()) {
            startCapture(activity);
            return true;
        } else if (requestCode !=RequestID.CAMERA.ordinal()) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {

            if (useNewCamera) {

                if (capturedImageFile!=null) {
                    importImageFileFromCameraToWaypoint(capturedImageFile, waypoint);

                    DBPoint imagePosition = getImagePositionWGSFromFileTimeStamp(capturedImageFile);
                    if (MediaGallery.checkPermission(context)) {
                        MediaGallery.insertImage(
                                context.getContentResolver(),
                                capturedImageFile,
                                imagePosition);
                    }
                }

            } else {
                if (data != null) {
                    Uri mediaUri = data.getData();
                    if (mediaUri != null) {
                        importImageUriFromMediaStoreToWaypoint(mediaUri, waypoint);
                    }
                }
            }
        }
        finish();
        return true;
    }

    public boolean onRequestPermissionsResult(
            Activity activity,
            int requestCode,
            String permissions[],
            int[] grantResults) {
        // Capture restarts whatever grantResults hold; permission is checked again only before the
        // gallery insert.
        if (requestCode == RequestID.WRITE_GALLERY_PERMISSION_REQUEST.ordinal()) {
            TL.v(this, "ON ACTIVITY RESULT");
            startCapture(activity);
            return true;
        }
        return false;
    }

    /* INTERNAL METHODS */


    private static File openCamera(Activity activity) {

        Intent cameraIntent =new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File cameraFile = null;

        try {
            cameraFile =createImageFile(activity);

            // FileProvider gives the camera app a content Uri it may write to; the authority must
            // match a provider declared for this package, otherwise getUriForFile throws and the
            // catch returns null, as it does when no app handles the intent.
            Uri photoURI = FileProvider.getUriForFile(activity,
                    activity.getApplicationInfo().packageName + ".fileprovider",
                    cameraFile);

            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoURI);

            activity.startActivityForResult(cameraIntent, RequestID.CAMERA.ordinal());
            return cameraFile;
        } catch (Exception e) {
            e.printStackTrace();
            // The camera writes to no file, so the empty one goes.
            if (cameraFile != null) cameraFile.delete();
        }
        return null;
    }

    private static boolean openCameraOld(Activity activity) {

        // No EXTRA_OUTPUT is set, so onActivityResult reads the photo from the returned intent's
        // data Uri.
        Intent cameraIntent =new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            activity.startActivityForResult(cameraIntent, RequestID.CAMERA.ordinal());
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    private static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile inserts a random part between prefix and suffix, so two photos in the
        // same second still get distinct files in the app's own external pictures folder.
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );
    }


    /**
     * Binding is asynchronous, so locations only start arriving after onServiceConnected registers
     * this manager as listener.
     */
    private ServiceConnection locationServiceConnection =new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            TL.v(this, "CAMERA MANAGER CONNNECTED TO LOCATION SERVICE");
            // Cast the IBinder and get the LocationService instance
            LocationServiceBinder sBinder =(LocationServiceBinder) binder;
            locationService = sBinder.getService();
            locationService.addLocationListener(BaseCameraManager.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            TL.v(this, "CAMERA MANAGER DISCONNECTED FROM LOCATION SERVICE");
        }
    };



    protected void bindToLocationService() {
        Intent locationServiceIntent =new Intent(context, LocationService.class);
        context.bindService(locationServiceIntent, locationServiceConnection, Context.BIND_AUTO_CREATE);
    }


    protected void unbindFromLocationService() {
        // unbindService throws IllegalArgumentException when the connection is not bound, as after
        // a failed camera launch.
        try {
            if (locationService!=null) {
                locationService.removeLocationListener(this);
            }
            if (locationServiceConnection!=null) {
                context.unbindService(locationServiceConnection);
            }
        } catch (Exception e) {
            // ignore unbind failures
        }
    }


    /* LOCATION LISTENER */

    @Override
    public void onLocationChanged(ExtendedLocation extendedLocation) {
        if (extendedLocation==null) {
            return;
        }
        TL.v(this, "CAMERA LOCATION UPDATE" +extendedLocation.toString());
        locations.add(extendedLocation.getLocation());

    }

    @Override
    protected DBPoint getPositionWGSAtTimeStamp(long timeStamp) {

        TL.v(this, "GET POSITION WGS AT TIMESTAMP: " +timeStamp +" loc count" +locations.size());
        // With one location there is nothing to interpolate against, so it is used whatever its
        // time.
        if (locations.size()==0) {
            return null;
        }
        else if (locations.size()==1) {
            Location onlyLocation =locations.get(0);
            return new DBPoint(onlyLocation.getLatitude(), onlyLocation.getLongitude());
        }
        Location locationBefore =null;
        long timeBefore =Long.MIN_VALUE;
        Location locationAfter =null;
        long timeAfter =Long.MAX_VALUE;

        for (Location location: locations) {
            TL.v(this, "LOCATION: " +location);
            // A location exactly at the photo's time has delta zero and counts as before; the loop
            // keeps the latest one at or before the photo and the earliest one after it.
            long timeDelta =location.getTime() -timeStamp;
            if (timeDelta > 0) {
                if (timeDelta < timeAfter) {
                    locationAfter = location;
                    timeAfter = timeDelta;
                }
            } else {
                if (timeDelta > timeBefore) {
                    locationBefore = location;
                    timeBefore = timeDelta;
                }
            }
        }
        DBPoint pos =null;
        // Example: locations at t=1000 with lat 52.0 and t=3000 with lat 52.2, photo at t=1500:
        // deltas -500 and 1500 select both, xT is 0.25 and lat becomes 52.05. A photo outside all
        // locations takes the nearest one on its side unchanged.
        if (locationBefore!=null && locationAfter!=null) {
            pos = interpolateBetweenLocations(locationBefore, locationAfter, timeStamp);
        } else if (locationAfter!=null) {
            pos = new DBPoint(locationAfter.getLatitude(), locationAfter.getLongitude());
        } else if(locationBefore!=null) {
            pos = new DBPoint(locationBefore.getLatitude(), locationBefore.getLongitude());
        }
        TL.v(this, "Position at timestamp" +new Date(timeStamp) +" - " +pos);

        return pos;
    }

    public DBPoint interpolateBetweenLocations(
            Location locationBefore,
            Location locationAfter,
            long timeStamp)  {

        double latTo = locationAfter.getLatitude();
        double lonTo = locationAfter.getLongitude();
        double latFrom = locationBefore.getLatitude();
        double lonFrom = locationBefore.getLongitude();
        long timeTo = locationAfter.getTime();
        long timeFrom = locationBefore.getTime();

        // Equal times would divide by zero below.
        if (timeTo == timeFrom) {
            return new DBPoint(latTo, lonTo);
        }

        // Fraction of the way from the earlier to the later location, between 0 and 1 when the
        // time lies between them; lat and lon are then blended linearly in degrees.
        double xT = (timeStamp - timeFrom) / (double) (timeTo - timeFrom);

        double latM = latFrom + xT * (latTo - latFrom);
        double lonM = lonFrom + xT * (lonTo - lonFrom);

        return new DBPoint(latM, lonM);
    }

}
