/*
 * Keeps one state (centre, scale, base and relative rotation) and turns it into view transforms.
 * Every change goes through apply or rotateTo, which call updateLayers. That method sets the
 * rotable layer's scale, pivot, rotation and translation, passes scale and offsets to the marker
 * layouts, gives the detail manager the padded viewport, and notifies drawable layers and
 * listeners. Scroll and pinch gestures feed the same path, while programmatic moves and turns may
 * animate with ValueAnimators that any touch-down or detach cancels. Conversions between screen
 * and xy read the translation stored by the last updateLayers, so they are only current after it
 * has run.
 */
package nl.teltevex.topogps.mapviewmanager.mapview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.detail.DetailLevel;
import com.qozix.tileview.detail.DetailManager;

import nl.teltevex.topogps.layouts.AnchorLayout;
import nl.teltevex.topogps.layouts.TranslationLayout;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.layers.BaseDrawableLayer;
import nl.teltevex.topogps.mapviewmanager.layers.BaseDrawableTilesLayer;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.marker.markerview.MarkerViewManager;
import nl.teltevex.topogps.paths.PathLayer;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Pan, pinch-zoom and rotate map view. Map "xy" are map pixels at scale 1 (the most detailed
 * level). The view shows the xy point `center` in its middle at `scale` (display pixels per xy
 * unit), turned clockwise by the base rotation plus the relative rotation (degrees), always about
 * the centre. All map content lives in the rotable layer, whose own pixels are
 * (xy - offset) * scale; the layers (addLayer), the path layer, the marker view managers'
 * layouts and the rotatable visible markers are its children, in that order from the bottom.
 */
public class MapScrollView extends ViewGroup {

    /** Told when the visible area changes, and when the view is cleared (app stopped) or resumed. */
    public interface MapScrollViewListener {
        void mapScrollViewDidChangeViewport(MapScrollView mapScrollView);
        void mapScrollViewDidClear(MapScrollView mapScrollView);
        void mapScrollViewDidResume(MapScrollView mapScrollView);
    }

    /**
     * Shared by the move and rotation animations.
     */
    private static final long ANIMATION_DURATION_MS = 300;
    /** With offsets on, they move to the centre once it lies this many pixels from them. */
    private static final double OFFSET_RESET_DISTANCE = 100000;

    /**
     * Receives the scale on every change, and the offsets and the padded viewport from
     * updateLayers; it holds the detail levels whose current one getZoomLevel reports.
     */
    protected final DetailManager detailManager;
    private final float pixelDensity;
    /**
     * Display pixels per map pixel at a scale of 1 in setScaleLimits' terms; every scale limit is
     * multiplied by it.
     */
    private final double levelScaleFactor;
    private final RotableLayer rotableLayer;
    private final PathLayer pathLayer;
    private final VisibleMarkerManager rotatableVisibleMarkerManager;
    private final FList<MarkerViewManager<?>> markerViewManagers = new FList<>();
    private final FList<MapScrollViewListener> listeners = new FList<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * Optional; while it is null, no part of the screen counts as covered.
     */
    private ScreenCoverHeightsProvider screenCoverHeightsProvider;

    /**
     * Zero until setSize is called; while either value is zero, apply does not clamp the centre.
     */
    private int frameWidth, frameHeight;
    /**
     * In display pixels per xy unit, already multiplied by levelScaleFactor; the defaults leave
     * the scale almost unlimited.
     */
    private double minimumScale = 1e-9, maximumScale = Double.MAX_VALUE;
    private int viewportPadding = 0;
    private boolean useOffsets = false;

    /**
     * apply always stores a copy of the point it is given.
     */
    private DBPoint center = new DBPoint(0, 0);
    private double scale;
    private float baseRotationAngle = 0f, relativeRotationAngle = 0f;
    /** Screen position of the rotable layer's origin, kept in doubles for precision. */
    private double translationX, translationY;
    /**
     * Set by setXYBounds before the view has a size, and used once by onSizeChanged.
     */
    private DBRect pendingXYBounds;
    private double pendingMarginFactor;
    /**
     * Null until first used; each new move or turn cancels the one that is running and replaces
     * it.
     */
    private ValueAnimator moveAnimator, rotationAnimator;

    /**
     * mapScaleFactor: map pixels per display unit; the levels are chosen and the scale limits set
     * for pixelDensity / mapScaleFactor display pixels per map pixel.
     */
    public MapScrollView(Context context, float pixelDensity, int tileWidth, int mapScaleFactor) {
        super(context);
        this.pixelDensity = pixelDensity;
        // For example, density 3 with mapScaleFactor 2 gives 1.5; the scale starts there, which
        // equals a scale of 1 in setScaleLimits' terms.
        this.levelScaleFactor = pixelDensity / (double) mapScaleFactor;
        this.detailManager = new DetailManager(levelScaleFactor);
        this.scale = levelScaleFactor;
        detailManager.setScale(scale);

        // Map content is drawn far outside the views' own bounds.
        setClipChildren(false);
        rotableLayer = new RotableLayer(context);
        rotableLayer.setClipChildren(false);
        addView(rotableLayer);
        // This order of adding keeps the path layer below the visible markers; later layers and
        // marker layouts are inserted before them by index.
        pathLayer = new PathLayer(context, detailManager, tileWidth);
        rotableLayer.addView(pathLayer);
        rotatableVisibleMarkerManager = new VisibleMarkerManager(new TranslationLayout(context));
        rotableLayer.addView(rotatableVisibleMarkerManager.layout);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The content follows the finger, so the centre moves by the distance.
                DBPoint newCenter = getMapPointWithScreenPoint(new DBPoint(getWidth() / 2.0 + distanceX, getHeight() / 2.0 + distanceY));
                apply(newCenter, scale, false);
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous event, so it multiplies the current
                // scale: 2.0 times 1.05 gives 2.1.
                zoomAbout(new DBPoint(detector.getFocusX(), detector.getFocusY()), scale * detector.getScaleFactor());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Reported once per pinch, because every incremental apply during the pinch passes
                // zoomComplete as false.
                zOnZoomComplete();
            }
        });
    }

    // ---- Set up

    public float getPixelDensity() { return pixelDensity; }

    public DetailManager getDetailManager() { return detailManager; }

    /** The map's size in xy; the centre is kept inside it. */
    public void setSize(int frameWidth, int frameHeight) {
        // apply clamps against the new size from the next change on; the current centre is not
        // clamped again here.
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        rotableLayer.setSize(frameWidth, frameHeight);
    }

    /** Limits for a density of 1; the view multiplies them by pixelDensity / mapScaleFactor. */
    public void setScaleLimits(double minimumScale, double maximumScale) {
        // For example, limits 0.5 and 4 at a levelScaleFactor of 1.5 become 0.75 and 6.
        this.minimumScale = minimumScale * levelScaleFactor;
        this.maximumScale = maximumScale * levelScaleFactor;
        // The current scale is clamped at once, but the layers only follow at the next update.
        scale = clampScale(scale);
        detailManager.setScale(scale);
    }

    /** Pixels added on every side of the viewport that the layers and tiles cover. */
    public void setViewportPadding(int viewportPadding) {
        // Read by updateLayers, so it takes effect at the next update.
        this.viewportPadding = viewportPadding;
    }

    /** Offsets keep view coordinates small on maps too large for them (float precision). */
    public void setUseOffsets(boolean useOffsets) {
        this.useOffsets = useOffsets;
        // Turning offsets off sets them back to zero and shifts the visible markers by the old
        // offsets.
        if (!useOffsets) setOffsets(0, 0);
        updateLayers();
    }

    /** The map's tile size is the same on every level, so only scale and level are kept. */
    public void addDetailLevel(MapID mapID, int tileWidth, int tileHeight, float scale, int level) {
        detailManager.addDetailLevel(new DetailLevel(scale, level));
    }

    public void setScreenCoverHeightsProvider(ScreenCoverHeightsProvider screenCoverHeightsProvider) {
        this.screenCoverHeightsProvider = screenCoverHeightsProvider;
    }

    public void addMapScrollViewListener(MapScrollViewListener listener) {
        // Duplicates are ignored, so each listener is told once per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMapScrollViewListener(MapScrollViewListener listener) {
        listeners.remove(listener);
    }

    // ---- Layers and markers

    /** Adds a full-size layer drawing in the rotable layer's pixels, above the earlier layers and below the paths. */
    public void addLayer(View layer) {
        rotableLayer.addView(layer, rotableLayer.indexOfChild(pathLayer));
        // updateLayers gives a drawable layer the current offsets and rotation at once.
        updateLayers();
    }

    public void removeLayer(View layer) {
        rotableLayer.removeView(layer);
    }

    public RotableLayer getRotableLayer() { return rotableLayer; }

    public PathLayer getPathLayer() { return pathLayer; }

    /** Markers that turn with the map and keep their pixel size, e.g. the position marker. */
    public VisibleMarkerManager getRotatableVisibleMarkerManager() { return rotatableVisibleMarkerManager; }

    /** Shows the manager's markers above the paths; the map keeps their scale, offsets and upright turn. */
    public void addMarkerViewManager(MarkerViewManager<?> manager) {
        // A manager that is already shown is not added twice.
        if (markerViewManagers.contains(manager)) return;
        markerViewManagers.add(manager);
        // Inserted just below the rotatable visible markers, so the markers of a manager added
        // later sit above those of earlier ones.
        rotableLayer.addView(manager.getLayout(), rotableLayer.indexOfChild(rotatableVisibleMarkerManager.layout));
        updateLayers();
    }

    public void removeMarkerViewManager(MarkerViewManager<?> manager) {
        markerViewManagers.remove(manager);
        rotableLayer.removeView(manager.getLayout());
    }

    // ---- Position, scale and rotation

    public DBPoint getXYCenter() { return new DBPoint(center); }

    public double getScale() { return scale; }

    public int getZoomLevel() {
        DetailLevel level = detailManager.getCurrentDetailLevel();
        // 0 while the detail manager has no current level.
        return level == null ? 0 : level.getZoomLevel();
    }

    public int getScreenWidth() { return getWidth(); }

    public int getScreenHeight() { return getHeight(); }

    public void setXYCenter(DBPoint xyCenter) {
        setXYCenter(xyCenter, scale, false);
    }

    public void setXYCenter(DBPoint xyCenter, boolean animate) {
        setXYCenter(xyCenter, scale, animate);
    }

    public boolean setXYCenter(DBPoint xyCenter, double scale) {
        return setXYCenter(xyCenter, scale, false);
    }

    /**
     * Centres the map on the point at the scale (clamped to the limits, the point to the map).
     * An animation runs only while the view is on screen. False for a missing or NaN point or a
     * scale that is not positive.
     */
    public boolean setXYCenter(DBPoint xyCenter, double scale, boolean animate) {
        // !(scale > 0) also rejects NaN, because NaN fails every comparison.
        if (xyCenter == null || xyCenter.isNan() || !(scale > 0)) {
            return false;
        }
        moveTo(xyCenter, scale, animate);
        return true;
    }

    public void setScaleFromCenter(double scale) {
        // Keeps the centre; apply clamps the new scale and clamps the centre to the map again.
        setXYCenter(center, scale, false);
    }

    /**
     * Shows the rect as large as fits the uncovered part of the screen, times marginFactor, at
     * the rotation the map will have there. Before the first layout it is applied once the size
     * is known. False for a missing or NaN rect.
     */
    public boolean setXYBounds(DBRect xyBounds, double marginFactor) {
        if (xyBounds == null || xyBounds.isNan()) {
            return false;
        }
        // Without a size the fit cannot be computed, so the request is stored for onSizeChanged; a
        // later request made before the first size replaces an earlier one.
        if (getWidth() == 0 || getHeight() == 0) {
            pendingXYBounds = xyBounds;
            pendingMarginFactor = marginFactor;
            return true;
        }
        int left = 0, top = 0, right = 0, bottom = 0;
        if (screenCoverHeightsProvider != null) {
            left = screenCoverHeightsProvider.getScreenLeftCoverHeighInPixels();
            top = screenCoverHeightsProvider.getScreenTopCoverHeightInPixels();
            right = screenCoverHeightsProvider.getScreenRightCoverHeightInPixels();
            bottom = screenCoverHeightsProvider.getScreenBottomCoverHeightInPixels();
        }
        double availableWidth = getWidth() - left - right;
        double availableHeight = getHeight() - top - bottom;
        // When the covers leave no room, the whole screen is used instead.
        if (availableWidth <= 0 || availableHeight <= 0) {
            availableWidth = getWidth();
            availableHeight = getHeight();
            left = top = 0;
        }
        DBPoint boundsCenter = xyBounds.getCenter();
        double angle = getProspectiveRotationAngleInRadians(boundsCenter);
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double width = Math.abs(xyBounds.getWidth()), height = Math.abs(xyBounds.getHeight());
        // The turned rect's bounding box has to fit; a single point gives the maximum scale.
        double turnedWidth = width * Math.abs(cos) + height * Math.abs(sin);
        double turnedHeight = width * Math.abs(sin) + height * Math.abs(cos);
        // For example, a 400 x 300 rect at 90 degrees has a 300 x 400 box; on a 1080 x 1920 screen
        // without covers this gives min(3.6, 4.8) = 3.6, which is then multiplied by marginFactor
        // and clamped.
        double newScale = clampScale(Math.min(availableWidth / turnedWidth, availableHeight / turnedHeight) * marginFactor);
        // The rect's centre goes to the middle of the uncovered part: the view centre lies that
        // far away from it, turned back into map axes.
        double dx = (left + availableWidth / 2.0 - getWidth() / 2.0) / newScale;
        double dy = (top + availableHeight / 2.0 - getHeight() / 2.0) / newScale;
        // For example, with only a 200 px top cover at scale 2 and no rotation, dy = 100 / 2 = 50.
        // The centre then sits 50 xy above the rect's centre, which therefore shows 100 px below
        // the screen middle.
        DBPoint newCenter = new DBPoint(boundsCenter.x - (dx * cos + dy * sin), boundsCenter.y - (-dx * sin + dy * cos));
        // Fitting never animates.
        moveTo(newCenter, newScale, false);
        return true;
    }

    /** The xy bounding box of the whole screen. */
    public DBRect getXYBounds() {
        // Starts inverted, so the first corner sets all four sides.
        DBRect bounds = new DBRect(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        // All four corners are needed, because two opposite corners do not span the box of a
        // turned screen.
        for (DBPoint corner : screenCorners()) {
            DBPoint xy = getMapPointWithScreenPoint(corner);
            bounds.left = Math.min(bounds.left, xy.x);
            bounds.right = Math.max(bounds.right, xy.x);
            bounds.top = Math.min(bounds.top, xy.y);
            bounds.bottom = Math.max(bounds.bottom, xy.y);
        }
        return bounds;
    }

    public DBPoint getScreenPointWithMapPoint(DBPoint xyPoint) {
        // The rotable layer converts xy into its parent's units; scale and the stored translation
        // then give screen pixels.
        DBPoint parent = rotableLayer.parentCoordinatesFrom_xy(xyPoint);
        return new DBPoint(parent.x * scale + translationX, parent.y * scale + translationY);
    }

    public DBPoint getMapPointWithScreenPoint(DBPoint screenPoint) {
        // Undoes the conversion above in reverse order: translation and scale first, then the
        // layer's own transform.
        return rotableLayer.xyFromParentCoordinates(new DBPoint((screenPoint.x - translationX) / scale, (screenPoint.y - translationY) / scale));
    }

    /** True when the screen point lies in the part of the screen the overlays leave uncovered. */
    public boolean doesScreenPointLieWithinMapRegion(DBPoint screenPoint) {
        int left = 0, top = 0, right = 0, bottom = 0;
        if (screenCoverHeightsProvider != null) {
            left = screenCoverHeightsProvider.getScreenLeftCoverHeighInPixels();
            top = screenCoverHeightsProvider.getScreenTopCoverHeightInPixels();
            right = screenCoverHeightsProvider.getScreenRightCoverHeightInPixels();
            bottom = screenCoverHeightsProvider.getScreenBottomCoverHeightInPixels();
        }
        // Points on the edges count as inside.
        return screenPoint.x >= left && screenPoint.x <= getWidth() - right
                && screenPoint.y >= top && screenPoint.y <= getHeight() - bottom;
    }

    public float getRotationAngleRelativeToBaseRotation() { return relativeRotationAngle; }

    public void setRotationAngleRelativeToBaseRotation(float angle, boolean animate) {
        rotateTo(baseRotationAngle, angle, animate);
    }

    public void setBaseRotationAngle(float angle, boolean animate) {
        rotateTo(angle, relativeRotationAngle, animate);
    }

    /** The map always turns about the screen centre, so this places the layer's pivot there. */
    public void setRotationAnchorAtCenter() {
        // Only the pivot is set here; updateLayers also sets it on every change.
        rotableLayer.setScaledPivot(center);
    }

    public boolean isRotationAnimatingRunning() {
        return rotationAnimator != null && rotationAnimator.isRunning();
    }

    /** The map's rotation once the given point is centred; here the current one. */
    protected double getProspectiveRotationAngleInRadians(DBPoint xyPoint) {
        // The point is not used here, so the result is the current total rotation.
        return Math.toRadians(baseRotationAngle + relativeRotationAngle);
    }

    /** Called after the centre or the scale changed. */
    protected void zOnScrollChanged() {
    }

    /** Called when a change of scale is complete (end of a pinch or an animation). */
    protected void zOnZoomComplete() {
    }

    /** The app stopped: animations end and the listeners drop what they hold (tile bitmaps). */
    public void clear() {
        stopAnimations();
        // Iterates over a copy, so a listener may add or remove listeners while it is being told.
        for (MapScrollViewListener listener : listeners.shallowCopy()) {
            listener.mapScrollViewDidClear(this);
        }
    }

    public void resume() {
        for (MapScrollViewListener listener : listeners.shallowCopy()) {
            listener.mapScrollViewDidResume(this);
        }
        // Listeners resume before updateLayers tells them the viewport.
        updateLayers();
    }

    // ---- Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch-down stops running animations, so the gesture starts from the state
            // currently shown.
            stopAnimations();
        }
        // Both detectors see every event, so one event can both pinch and scroll; returning true
        // keeps the rest of the gesture coming to this view.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    // ---- Internals

    private void zoomAbout(DBPoint screenFocus, double newScale) {
        // The point under the focus stays there: the centre moves towards it by 1 - old/new.
        DBPoint focus = getMapPointWithScreenPoint(screenFocus);
        double s = clampScale(newScale);
        // Uses the clamped scale, so at a limit the ratio is 1 and the centre stays where it is.
        double ratio = scale / s;
        // For example, doubling gives a ratio of 0.5: with the focus at x 100 and the centre at x
        // 0, the new centre is 100 - 100 * 0.5 = 50.
        apply(new DBPoint(focus.x - (focus.x - center.x) * ratio, focus.y - (focus.y - center.y) * ratio), s, false);
    }

    private double clampScale(double s) {
        return Math.max(minimumScale, Math.min(maximumScale, s));
    }

    private void moveTo(DBPoint target, double targetScale, boolean animate) {
        // Cancelling a move also calls onAnimationEnd, so a cancelled move that changes the scale
        // still reports the zoom as complete.
        stopAnimation(moveAnimator);
        final double endScale = clampScale(targetScale);
        // Without a window or a width there are no frames to animate, so the end state is applied
        // at once and reports zoom completion itself.
        if (!animate || !isAttachedToWindow() || getWidth() == 0) {
            apply(target, endScale, true);
            return;
        }
        final DBPoint startCenter = new DBPoint(center);
        final double startScale = scale;
        moveAnimator = ValueAnimator.ofFloat(0f, 1f);
        moveAnimator.setDuration(ANIMATION_DURATION_MS);
        moveAnimator.addUpdateListener(animation -> {
            double t = animation.getAnimatedFraction();
            // The last frame applies the exact target, without rounding from t.
            if (t == 1.0) {
                apply(target, endScale, false);
            } else {
                apply(new DBPoint(startCenter.x + (target.x - startCenter.x) * t, startCenter.y + (target.y - startCenter.y) * t),
                        startScale * Math.pow(endScale / startScale, t), false);
            }
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Zoom completion is reported once, at the end, and only when the scale changed.
                if (startScale != endScale) zOnZoomComplete();
            }
        });
        moveAnimator.start();
    }

    private void rotateTo(float base, float relative, boolean animate) {
        stopAnimation(rotationAnimator);
        // Without animation, the layers are updated only when an angle actually changes.
        if (!animate || !isAttachedToWindow()) {
            if (base != baseRotationAngle || relative != relativeRotationAngle) {
                baseRotationAngle = base;
                relativeRotationAngle = relative;
                updateLayers();
            }
            return;
        }
        final float startBase = baseRotationAngle, startRelative = relativeRotationAngle;
        // Each angle turns the short way round.
        final float deltaBase = shortestTurn(base - startBase), deltaRelative = shortestTurn(relative - startRelative);
        rotationAnimator = ValueAnimator.ofFloat(0f, 1f);
        rotationAnimator.setDuration(ANIMATION_DURATION_MS);
        rotationAnimator.addUpdateListener(animation -> {
            float t = animation.getAnimatedFraction();
            // The last frame stores both angles exactly as requested, without normalizing them to
            // 0 to 360.
            baseRotationAngle = t == 1f ? base : startBase + deltaBase * t;
            relativeRotationAngle = t == 1f ? relative : startRelative + deltaRelative * t;
            updateLayers();
        });
        rotationAnimator.start();
    }

    private static float shortestTurn(float degrees) {
        // Gives the range -180 up to but not including 180: 350 gives 890 % 360 - 180 = -10, and
        // -350 gives 190 % 360 - 180 = 10.
        return ((degrees % 360f) + 540f) % 360f - 180f;
    }

    private void stopAnimations() {
        stopAnimation(moveAnimator);
        stopAnimation(rotationAnimator);
    }

    private static void stopAnimation(ValueAnimator animator) {
        if (animator != null) animator.cancel();
    }

    /** Sets centre and scale (clamped), updates the views, and tells MapView about the change. */
    private void apply(DBPoint newCenter, double newScale, boolean zoomComplete) {
        double s = clampScale(newScale);
        DBPoint c = new DBPoint(newCenter);
        // The centre is clamped to the map only after setSize gave a size: x = -20 on a map 5000
        // wide becomes 0.
        if (frameWidth > 0 && frameHeight > 0) {
            c.x = Math.max(0, Math.min(frameWidth, c.x));
            c.y = Math.max(0, Math.min(frameHeight, c.y));
        }
        // Compared before the new values are stored, so both flags describe this call.
        boolean scaled = s != scale;
        boolean changed = scaled || !c.equals(center);
        center = c;
        scale = s;
        // The detail manager receives the scale before updateLayers computes the viewport from it.
        detailManager.setScale(s);
        updateLayers();
        if (changed) zOnScrollChanged();
        // Only moveTo's immediate path passes true; pinches and animations report the end of a
        // zoom themselves.
        if (scaled && zoomComplete) zOnZoomComplete();
    }

    private void setOffsets(int horizontalOffset, int verticalOffset) {
        // dx and dy are the old offsets minus the new ones, the amount by which the visible
        // markers' positions must move.
        int dx = detailManager.getHorizontalOffset() - horizontalOffset;
        int dy = detailManager.getVerticalOffset() - verticalOffset;
        detailManager.setOffsets(horizontalOffset, verticalOffset);
        rotableLayer.setOffset(horizontalOffset, verticalOffset);
        // The visible markers keep their own copy of the offsets, so they are told the change
        // separately.
        rotatableVisibleMarkerManager.shift(dx, dy);
    }

    /** Brings the rotable layer, its children and the viewport in line with centre, scale and rotation. */
    private void updateLayers() {
        // The distance is measured in display pixels: at scale 4 the offsets move once the centre
        // lies more than 25000 xy from them.
        if (useOffsets && (Math.abs((center.x - detailManager.getHorizontalOffset()) * scale) > OFFSET_RESET_DISTANCE
                || Math.abs((center.y - detailManager.getVerticalOffset()) * scale) > OFFSET_RESET_DISTANCE)) {
            // The offsets become the centre rounded down, so view coordinates near the centre
            // start close to zero.
            setOffsets((int) Math.floor(center.x), (int) Math.floor(center.y));
        }
        int horizontalOffset = detailManager.getHorizontalOffset();
        int verticalOffset = detailManager.getVerticalOffset();
        float rotation = baseRotationAngle + relativeRotationAngle;

        // The layer turns about the centre, which sits in the middle of the screen.
        rotableLayer.setScale(scale);
        rotableLayer.setScaledPivot(center);
        rotableLayer.setRotation(rotation);
        // Puts the centre, taken relative to the offsets and scaled, in the screen middle: width
        // 1080, centre x 500, offset 0 and scale 2 give 540 - 1000 = -460.
        translationX = getWidth() / 2.0 - (center.x - horizontalOffset) * scale;
        translationY = getHeight() / 2.0 - (center.y - verticalOffset) * scale;
        // The view takes floats; the doubles are kept for the conversions between screen and xy
        // points.
        rotableLayer.setTranslationX((float) translationX);
        rotableLayer.setTranslationY((float) translationY);

        rotatableVisibleMarkerManager.layout.setScale(scale);
        for (MarkerViewManager<?> manager : markerViewManagers) {
            manager.getLayout().setScale(scale);
            manager.getLayout().setOffset(horizontalOffset, verticalOffset);
            // Turning the marker views by minus the map's rotation cancels the layer's turn.
            manager.setViewRotation(-rotation);
        }

        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (DBPoint corner : screenCorners()) {
            DBPoint xy = getMapPointWithScreenPoint(corner);
            minX = Math.min(minX, xy.x);
            maxX = Math.max(maxX, xy.x);
            minY = Math.min(minY, xy.y);
            maxY = Math.max(maxY, xy.y);
        }
        // The viewport is in scaled pixels: the box of the four corner points times scale, rounded
        // outward and widened by the padding on each side.
        detailManager.setViewport((int) Math.floor(minX * scale) - viewportPadding, (int) Math.floor(minY * scale) - viewportPadding,
                (int) Math.ceil(maxX * scale) + viewportPadding, (int) Math.ceil(maxY * scale) + viewportPadding);

        // Drawable layers get the offsets and the rotation, tile layers only hear that the bounds
        // changed, and any other child is left alone.
        for (int i = 0; i < rotableLayer.getChildCount(); i++) {
            View child = rotableLayer.getChildAt(i);
            if (child instanceof BaseDrawableLayer) {
                BaseDrawableLayer layer = (BaseDrawableLayer) child;
                layer.setOffsets(horizontalOffset, verticalOffset);
                layer.setLayerRotationAngle(rotation);
                layer.didChangeBounds();
            } else if (child instanceof BaseDrawableTilesLayer) {
                ((BaseDrawableTilesLayer) child).didChangeBounds();
            }
        }
        // Listeners are not told about a view that has no size yet.
        if (getWidth() > 0 && getHeight() > 0) {
            for (MapScrollViewListener listener : listeners.shallowCopy()) {
                listener.mapScrollViewDidChangeViewport(this);
            }
        }
    }

    private DBPoint[] screenCorners() {
        int w = getWidth(), h = getHeight();
        return new DBPoint[]{new DBPoint(0, 0), new DBPoint(w, 0), new DBPoint(0, h), new DBPoint(w, h)};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Takes the size the parent offers and gives the rotable layer exactly that size.
        setMeasuredDimension(width, height);
        rotableLayer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The rotable layer fills the view; its content is placed by transforms, not by layout.
        rotableLayer.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // setXYBounds ends in an update, so the pending fit needs no separate updateLayers call.
        if (pendingXYBounds != null && w > 0 && h > 0) {
            DBRect bounds = pendingXYBounds;
            pendingXYBounds = null;
            setXYBounds(bounds, pendingMarginFactor);
        } else {
            updateLayers();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view gets no further frames from a running animation.
        stopAnimations();
        super.onDetachedFromWindow();
    }

    /**
     * Views of a fixed pixel size placed at xy points in the rotable layer: they turn with the
     * map. The anchor shifts a view by its size times the anchor (-0.5 centres it).
     */
    public static class VisibleMarkerManager {

        private final TranslationLayout layout;
        /**
         * Positions in the layout are xy minus these offsets; shift keeps them in step with the
         * detail manager's offsets.
         */
        private int horizontalOffset, verticalOffset;

        VisibleMarkerManager(TranslationLayout layout) {
            this.layout = layout;
            layout.setClipChildren(false);
        }

        public void addMarker(View view, int x, int y, float anchorX, float anchorY, int width, int height) {
            // Stored relative to the offsets: x 120000 at an offset of 100000 is placed at 20000.
            layout.addView(view, new AnchorLayout.LayoutParams(width, height, x - horizontalOffset, y - verticalOffset, anchorX, anchorY));
        }

        public void removeMarker(View view) {
            layout.removeView(view);
        }

        /** Moves a view this manager holds; any other view is left alone. */
        public void moveMarker(View view, int x, int y) {
            // Views with another parent are skipped, so their layout params are never cast to
            // AnchorLayout's.
            if (view.getParent() != layout) return;
            AnchorLayout.LayoutParams layoutParams = (AnchorLayout.LayoutParams) view.getLayoutParams();
            layoutParams.x = x - horizontalOffset;
            layoutParams.y = y - verticalOffset;
            layout.requestLayout();
        }

        /** Keeps the views on their xy points when the offsets change by (dx, dy) the other way. */
        void shift(int dx, int dy) {
            // For example, offsets going from 0 to 1000 give dx = -1000, so this offset becomes
            // 1000 and every x drops by 1000.
            horizontalOffset -= dx;
            verticalOffset -= dy;
            for (int i = 0; i < layout.getChildCount(); i++) {
                AnchorLayout.LayoutParams layoutParams = (AnchorLayout.LayoutParams) layout.getChildAt(i).getLayoutParams();
                layoutParams.x += dx;
                layoutParams.y += dy;
            }
            layout.requestLayout();
        }
    }
}
