/*
 * Groups consecutive camera photos into waypoints. A photo further than MINIMAL_WAYPOINT_DISTANCE
 * from the current waypoint starts a new one; a closer photo joins it and renames it to span the
 * range of photo numbers. ImageImporter calls getWaypoint before saving each image and
 * didSaveImageItem after it, which re-adds the waypoint to the manager and advances count. reset
 * restarts numbering at 1 and forgets the current waypoint.
 */
package nl.teltevex.topogps.images;

import android.content.Context;
import android.content.res.Resources;

import be.rdzl.topo.gps.R;

import java.util.Date;

import nl.teltevex.topogps.database.WaypointCache;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointManager;

@SuppressWarnings("WeakerAccess")
public class CameraManager extends BaseCameraManager {

    private static final double MINIMAL_WAYPOINT_DISTANCE = 0.005;

    private final Resources resources;
    private final WaypointManager waypointManager;
    /**
     * Number the next photo gets; countStart is the number of the first photo in the current
     * waypoint.
     */
    private int count;
    private int countStart;
    private Waypoint waypoint = null;

    /* CONSTRUCTION */

    public CameraManager(Context context, WaypointManager waypointManager) {
        super(context);
        this.resources = context.getResources();
        this.waypointManager=waypointManager;
        reset();
    }


    public void reset() {
        count=1;
        countStart=1;
        waypoint =null;
    }

    @Override
    protected Waypoint getWaypoint(DBPoint imageWGSPosition) {
        // An invalid position gives no waypoint, so the importer drops the photo.
        if (!WGSPoint.isValid(imageWGSPosition)) {
            return null;
        }

        if (shouldCreateWaypointAtPosition(imageWGSPosition)) {
            createWaypointAtPosition(imageWGSPosition);
        } else {
            updateCurrentWaypoint();
        }
        return waypoint;
    }


    private void createWaypointAtPosition(DBPoint imageWGSPosition) {
        waypoint =new Waypoint(imageWGSPosition);
        waypoint.setCreationDate(new Date());
        waypoint.setUpdatedDate(waypoint.getCreationDate());
        countStart =count;
        // Example after reset: the first photo titles a new waypoint with the
        // camera_waypoint_photo text and 1; a close second photo renames it with
        // camera_waypoint_photos and "1 - 2"; a far third photo starts a new waypoint numbered 3.
        waypoint.setTitle(resources.getString(R.string.camera_waypoint_photo) +" " +count);
        saveWaypoint();
    }

    private void updateCurrentWaypoint() {
        if (waypoint ==null) {
            return;
        }
        // Removed here; added again once the image item is saved
        waypointManager.removeWaypoint(waypoint, false);
        waypoint.setTitle(resources.getString(R.string.camera_waypoint_photos) +" " +countStart +" - " +count);
        saveWaypoint();
    }

    @Override
    protected void didSaveImageItem(ImageItem imageItem) {
        if (waypoint ==null) {
            return;
        }
        // Only an item that was actually saved advances the count, so a failed import reuses its
        // number.
        waypointManager.addWaypoint(waypoint, true);
        count++;
    }


    private void saveWaypoint() {
        if (waypoint ==null) {
            return;
        }
        TL.v(this, "SAVE WAYPOINT + " +waypoint);
        // A cache is opened for each save and closed in finally whatever the outcome.
        WaypointCache waypointCache =new WaypointCache(context);
        try {
            waypointCache.saveItem(waypoint);
        } catch (Exception e) {
            // save errors are ignored
        } finally {
            waypointCache.close();
        }
    }

    private boolean shouldCreateWaypointAtPosition(DBPoint imageWGSPosition) {
        if (!WGSPoint.isValid(imageWGSPosition)) {
            return false;
        }

        if (waypoint==null) {
            return true;
        }

        DBPoint currentWaypointPosition = waypoint.getPositionWGS();
        if (currentWaypointPosition == null) {
            return true;
        }

        double distance = Distance.wgs(imageWGSPosition, currentWaypointPosition);

        // A distance exactly at the threshold still joins the current waypoint.
        return distance > MINIMAL_WAYPOINT_DISTANCE;
    }



}
