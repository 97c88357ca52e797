/*
 * Keeps a position marker and an optional accuracy circle on a MapView in step with location and
 * compass updates, and drives auto-centering and auto-rotation. Each fix is stored as
 * lastKnownLocation, moves the markers and feeds the to-go distance manager. The fix recenters the
 * map when auto-center is on, and supplies the heading from its bearing when the speed is at least
 * the threshold. Compass headings are used only below that speed. Both marker views belong to this
 * class and are re-added to the map's rotatable marker manager by setMapView and
 * setShowAccuracyView, then placed at once from the last fix. Changes to either toggle are
 * reported to an optional listener.
 */
package nl.teltevex.topogps.mapviewmanager;

import android.content.Context;
import android.os.Build;
import android.view.View;

import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.compass.CompassListener;
import nl.teltevex.topogps.location.compass.SensorAccuracy;
import nl.teltevex.topogps.location.compass.SensorType;
import nl.teltevex.topogps.main.screen.addons.dashboard.ToGoDistanceManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.mapviewmanager.mapview.PositionMarkerAccuracyView;
import nl.teltevex.topogps.marker.PositionMarker;
import nl.teltevex.topogps.tools.Angle;
import nl.teltevex.topogps.tools.ViewTools;

public class MapViewPositionManager implements ExtendedLocationListener, CompassListener{
    /**
     * Speed in metres per second (the unit of Location.getSpeed) that decides whether heading
     * comes from the GPS bearing or from the compass.
     */
    private final static double BEARING_HEADING_MINIMAL_SPEED =0.5;
    private boolean showAccuracyView=false;
	private boolean autoCenterOnLocation=false;
	private boolean autoRotateToDirection=false;
	private ExtendedLocation lastKnownLocation =null;
	/**
	 * Last heading actually applied; updateHeading compares new values against it to skip small
	 * changes.
	 */
	private float lastKnownHeading=0;
	/**
	 * Starts at 0, so the compass drives the heading until a fix reports enough speed.
	 */
	private float lastKnownSpeed=0;

	private MapViewPositionManagerAutoCenterAndRotateListener autoCenterAndRotateListener =null;
	private final ToGoDistanceManager toGoDistanceManager= new ToGoDistanceManager();
	private       MapView mapView;
	private final PositionMarker positionMarker;
    private final PositionMarkerAccuracyView accuracyView;
	/**
	 * The marker stays invisible until movePositionMarker finds a fix the map projection can show.
	 * On Lollipop and later, setZ gives it elevation above its siblings.
	 */
	public MapViewPositionManager(Context context, MapView mapView){
		this.mapView=mapView;
		positionMarker = new PositionMarker(context);
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
			positionMarker.setZ(1);
		}
		positionMarker.setVisibility(View.INVISIBLE);
        accuracyView = new PositionMarkerAccuracyView(context, mapView.getPixelDensity());
        accuracyView.setVisibility(View.INVISIBLE);
		setMapView(mapView);
	}
    public void setShowAccuracyView(boolean showAccuracyView) {
    this.showAccuracyView = showAccuracyView;
		if (showAccuracyView) addAccuarcyViewIfAllowed();
		else mapView.getRotatableVisibleMarkerManager().removeMarker(accuracyView);
	}
    /**
     * The view is removed from any parent first so it can always be added again. Its size is the
     * larger screen dimension, which caps how large the accuracy circle can draw.
     */
    private void addAccuarcyViewIfAllowed() {
        ViewTools.removeFromParent(accuracyView);
        accuracyView.setVisibility(View.INVISIBLE);
        if (!showAccuracyView) return;
        // With showAccuracyView false, the method stops after detaching and hiding the view, so
        // turning it off leaves the view out of the map.
        int maxRadius = Math.max(mapView.getScreenHeight(), mapView.getScreenWidth());
        mapView.getRotatableVisibleMarkerManager().addMarker(accuracyView, 0, 0, -0.5f, -0.5f, maxRadius, maxRadius);
        //immediately update accuracyViewPosition:
        if (lastKnownLocation !=null) movePositionMarker(lastKnownLocation.getPositionWGS(),lastKnownLocation.getLocation().getAccuracy());
    }

    public ToGoDistanceManager getToGoDistanceManager() {return toGoDistanceManager;}

    public void setMapView(MapView mapView){
		this.mapView =mapView;
		ViewTools.removeFromParent(positionMarker);
		// A 40-point marker at density 2.5 gives 100 pixels.
		int positionMarkerSizeInPixels = Math.round(mapView.getPixelDensity()*40);
		positionMarker.setVisibility(View.INVISIBLE);
        addAccuarcyViewIfAllowed();
		// The same anchor arguments are used as for the accuracy view, so both share one map
		// point.
		mapView.getRotatableVisibleMarkerManager().addMarker(positionMarker, 0, 0, -0.5f, -0.5f, positionMarkerSizeInPixels, positionMarkerSizeInPixels);
		//immediately update position:
		if (lastKnownLocation !=null) movePositionMarker(lastKnownLocation.getPositionWGS(),lastKnownLocation.getLocation().getAccuracy());
	}
	public void setAutoCenterAndRotateListener(MapViewPositionManagerAutoCenterAndRotateListener autoCenterAndRotateListener) {
		this.autoCenterAndRotateListener = autoCenterAndRotateListener;
	}
	public PositionMarker getPositionMarker() {return positionMarker;	}

	public ExtendedLocation getLastKnownLocation() {
		return lastKnownLocation;
	}
	/**
	 * Only the position marker is taken out here; setMapView is what adds it back.
	 */
	public void willChangeBaseLayer(){
		mapView.getRotatableVisibleMarkerManager().removeMarker(positionMarker);
	}
	public boolean isAutoCenterOnLocation() {
		return autoCenterOnLocation;
	}
	public boolean isAutoRotateToDirection() {
		return autoRotateToDirection;
	}
	/**
	 * Turning the option on recenters at once on the last fix, which does nothing if no fix has
	 * arrived yet. The listener is told in both cases.
	 */
	public void setAutoCenterOnLocation(boolean autoCenterOnLocation) {
		this.autoCenterOnLocation = autoCenterOnLocation;
		if (autoCenterOnLocation==true){//center at current position
			centerMapOnLocation(lastKnownLocation);
		}
		if (autoCenterAndRotateListener !=null) autoCenterAndRotateListener.mapViewManagerDidSetAutoCenterOnLocation(autoCenterOnLocation);
	}

	/**
	 * Turning rotation on also turns centering on, with its own listener callback. If a fix
	 * exists, the map is anchored there and turned by the negative of the last heading. Turning it
	 * off resets to base rotation around the centre only when animated; otherwise the current
	 * rotation stays.
	 */
	public void setAutoRotateToDirection(boolean autoRotateToDirection, boolean animated) {
		this.autoRotateToDirection = autoRotateToDirection;
		if (autoRotateToDirection==true){
			setAutoCenterOnLocation(true);//AutoRotate also turns on AutoCenter
			if (lastKnownLocation !=null) {
				DBPoint pos = lastKnownLocation.getPositionWGS();
				mapView.setRotationAnchorAtWGS(pos, false);
				mapView.setRotationAngleInDegreesRelativeToTrueNorth(-1 * lastKnownHeading, animated);
			}
		} else { //no autoRotate
			if (animated){
				mapView.setRotationAnchorAtCenter();
				mapView.setRotationAngleRelativeToBaseRotation(0, true);
			}
		}
		if (autoCenterAndRotateListener !=null) autoCenterAndRotateListener.mapViewManagerDidSetAutoRotateToDirection(autoRotateToDirection);
	}
	private void movePositionMarker(DBPoint positionWGS, float accuracyInMeters) {
		// When the current projection cannot take the WGS point, both views are hidden and left
		// where they were.
		boolean isVisible = mapView.getCoordinate().getProjection().isProjectableWGS84(positionWGS);
        positionMarker.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		if (showAccuracyView) accuracyView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		if (isVisible) {
			DBPoint coordLocation = mapView.getCoordinate().xyFromWGS(positionWGS);
			mapView.getRotatableVisibleMarkerManager().moveMarker(positionMarker, coordLocation.rx(), coordLocation.ry());
			// The accuracy view moves with the marker even when it is not shown, but its radius
			// and position data are updated only while it is shown.
			mapView.getRotatableVisibleMarkerManager().moveMarker(accuracyView, coordLocation.rx(), coordLocation.ry());
            if (showAccuracyView) accuracyView.didUpdatePosition(positionWGS, coordLocation, accuracyInMeters, mapView.getCoordinate(), mapView.getScale());
		}
	}
	private void centerMapOnLocation(ExtendedLocation location){
		if (location==null) return;
		DBPoint pos=location.getPositionWGS();
		mapView.setWGSCenter(pos, false);
	}


	@Override
	public void onLocationChanged(ExtendedLocation location) {
		this.lastKnownLocation = location;
		movePositionMarker(location.getPositionWGS(), location.getLocation().getAccuracy());
		toGoDistanceManager.onLocationChanged(location);
		if (autoCenterOnLocation) centerMapOnLocation(location);
		lastKnownSpeed =location.getLocation().getSpeed();
        //use the location bearing while moving fast enough:
        if (lastKnownSpeed >= BEARING_HEADING_MINIMAL_SPEED) updateHeading(location.getLocation().getBearing(), 5);
	}

    //did update compass
    @Override public void didUpdateCompasHeading(float headingInDegrees) {
        //update only while moving slow
        if (lastKnownSpeed<BEARING_HEADING_MINIMAL_SPEED){
            updateHeading(headingInDegrees, 10);
        }
    }
    @Override public void didUpdateCompassSensorAccuracy(SensorType sensorType, SensorAccuracy sensorAccuracy) {}

    //updates only the marker heading, and (only if autorotate is active) the mapview heading
    public void updateHeading(float headingInDegrees, float threshold){
        //only update if significantly changed:
        if (Angle.degreesDistance(lastKnownHeading, headingInDegrees)<threshold) return;
        // Because lastKnownHeading changes only on an accepted update, slow drift builds up. For
        // example, with a last value of 90 and a threshold of 5, a reading of 93 is ignored and
        // the next update is measured from 90 again.
        lastKnownHeading = headingInDegrees;
        positionMarker.setHeading(headingInDegrees);
        // Skipped while a rotation animation runs, so a heading update does not override it.
        if (autoRotateToDirection && !mapView.isRotationAnimatingRunning()) {
            mapView.setRotationAnchorAtCenter();
            mapView.setRotationAngleInDegreesRelativeToTrueNorth(-1 * headingInDegrees, false);
        }
    }
    public void setScale(double mapScale){
        // The scale is forwarded only while the accuracy view is shown.
        if (showAccuracyView) accuracyView.setScale(mapScale);
    }

}
