package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.Locale;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.mapaddons.TopoButton;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.profile.ProfileType;
import nl.teltevex.topogps.route.profile.RecordedRouteProfileActivity;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The dashboard's panels, one shown at a time: the position (panel 0), the route distance (1) and
 * the recording (2), with the record button (id 100) beside them. A swipe shows the next or
 * previous panel; a tap on the position shows it in the next notation, on the route distance it
 * reports button 101 (zoom to the routes), on the recording 102 (zoom to the recorded route). A long
 * press on the recording, while one runs, opens its altitude profile.
 * NaN values show as a dash.
 */
@SuppressLint("ViewConstructor")
public class DashboardPanelManager extends FixedLayout {
    private static final ProjectionID[] COORDINATE_FORMATS = {ProjectionID.WGS84, ProjectionID.WGS84_DEGREE_MINUTES,
            ProjectionID.WGS84_DEGREE_MINUTES_SECONDS, ProjectionID.UTM_WORLD, ProjectionID.MGRS_WORLD};
    private static final String NO_VALUE = "–";

    private final DashboardPanel.Modus modus;
    private final DisplayCoordinates displayCoordinates;
    private final String positionUnknown;
    private final String recordTitle;
    private final String stopTitle;
    private final FList<ProjectionID> coordinateFormats = new FList<>(Arrays.asList(COORDINATE_FORMATS));
    private final DashboardPanel[] panels;
    private final TopoButton recordButton;
    private final GestureDetector gestureDetector;
    private SystemOfMeasurementFormatter formatter;
    private TopoButtonListener listener;
    private int panelIndex = 0;
    private int coordinatePanelIndex;
    private ProjectionID chosenCoordinateFormat;
    private DBPoint positionWGS = null;
    private double routeDistanceInKM = Double.NaN;
    private double recordTimeInSeconds = Double.NaN;
    private double recordDistanceInKM = Double.NaN;

    /** The notation shown first is the one chosen in the settings. */
    public DashboardPanelManager(Context context, float pixelDensity, int buttonWidth, DashboardPanel.Modus modus,
                                 FormatSystemOfMeasurement systemOfMeasurement, DisplayCoordinates displayCoordinates) {
        super(context, true);
        this.modus = modus;
        this.displayCoordinates = displayCoordinates;
        Resources r = context.getResources();
        positionUnknown = r.getString(R.string.location_determine);
        recordTitle = r.getString(R.string.dashboard_record);
        stopTitle = r.getString(R.string.dashboard_stop);

        panels = new DashboardPanel[]{new DashboardPanel(context, r.getString(R.string.dashboard_position), modus),
                new DashboardPanel(context, r.getString(R.string.dashboard_route), modus),
                new DashboardPanel(context, r.getString(R.string.dashboard_recording), modus)};
        for (DashboardPanel panel : panels) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
            params.widthOffset = buttonWidth;
            panel.setLayoutParams(params);
            addView(panel);
        }
        recordButton = new TopoButton(context, pixelDensity, 100, recordTitle, false);
        recordButton.setLayoutParams(LayoutParams.createAnchorRightBottom(buttonWidth, LayoutParams.MATCH_PARENT, 0, 0));
        addView(recordButton);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                didTapPanel();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (panelIndex == 2 && !Double.isNaN(recordTimeInSeconds) && getContext() instanceof Activity) {
                    RecordedRouteProfileActivity.startFromActivity((Activity) getContext(), ProfileType.ALTITUDE);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) setPanel(panelIndex + (velocityX < 0 ? 1 : panels.length - 1));
                return true;
            }
        });
        setSystemOfMeasurement(systemOfMeasurement);
        applyChosenCoordinateFormat();
        setPanel(0);
    }

    /** Shows the position in the notation chosen in the settings, when that choice changed. */
    public void applyChosenCoordinateFormat() {
        ProjectionID chosen = new Preferences(getContext()).getDefaultCoordinateInputProjectionID();
        if (chosen == chosenCoordinateFormat) return;
        chosenCoordinateFormat = chosen;
        if (!coordinateFormats.contains(chosen)) coordinateFormats.add(chosen);
        setCoordinatePanelIndex(coordinateFormats.indexOf(chosen));
    }

    public DashboardPanel.Modus getModus() {
        return modus;
    }

    public void setTopoButtonListener(TopoButtonListener listener) {
        this.listener = listener;
        recordButton.setTopoButtonListener(listener);
    }

    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        formatter = Formatter.createSystemOfMeasureFormatter(systemOfMeasurement);
        updateRouteDistance();
        updateRecord();
    }

    /** Shows panel index (wrapping around): 0 position, 1 route distance, 2 recording. */
    public void setPanel(int index) {
        panelIndex = Math.floorMod(index, panels.length);
        for (int i = 0; i < panels.length; i++) panels[i].setVisibility(i == panelIndex ? VISIBLE : INVISIBLE);
    }

    /** The panel shown. */
    public DashboardPanel getPanel() {
        return panels[panelIndex];
    }

    public int getPanelIndex() {
        return panelIndex;
    }

    /** The notation of the position (wrapping around): WGS84, DM, DMS, UTM, MGRS, then the chosen one. */
    public void setCoordinatePanelIndex(int index) {
        coordinatePanelIndex = Math.floorMod(index, coordinateFormats.size());
        updatePosition();
    }

    /** Null while no position is known. */
    public void setPositionWGS(DBPoint positionWGS) {
        this.positionWGS = positionWGS;
        updatePosition();
    }

    public void setRouteDistance(double distanceInKM) {
        routeDistanceInKM = distanceInKM;
        updateRouteDistance();
    }

    /** NaN while nothing is recorded: the record button then starts a recording, else it stops it. */
    public void setRecordTime(double seconds) {
        recordTimeInSeconds = seconds;
        updateRecord();
    }

    public void setRecordDistance(double distanceInKM) {
        recordDistanceInKM = distanceInKM;
        updateRecord();
    }

    private void didTapPanel() {
        if (panelIndex == 0) {
            setCoordinatePanelIndex(coordinatePanelIndex + 1);
        } else if (listener != null) {
            listener.onTopoButtonClicked(panelIndex == 1 ? 101 : 102);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void updatePosition() {
        panels[0].setValue(positionWGS == null ? positionUnknown : displayCoordinates.format(coordinateFormats.get(coordinatePanelIndex), positionWGS));
    }

    private void updateRouteDistance() {
        panels[1].setValue(formatDistance(routeDistanceInKM));
    }

    private void updateRecord() {
        boolean recording = !Double.isNaN(recordTimeInSeconds);
        String time = recording ? formatTime(recordTimeInSeconds) : NO_VALUE;
        panels[2].setValue(time + "  " + formatDistance(recordDistanceInKM));
        recordButton.setTitle(recording ? stopTitle : recordTitle);
        recordButton.setShapeColor(recording ? 0xffc0392b : 0xff3d7ab8);
    }

    private String formatDistance(double km) {
        if (Double.isNaN(km)) return NO_VALUE;
        double value = formatter.lengthInMainUnit(km);
        int decimals = value < 10 ? 2 : value < 100 ? 1 : 0;
        return DoubleTools.roundToString(value, decimals, Locale.getDefault()) + " " + formatter.getMainLengthUnit();
    }

    /** For example "1:05:09" or "5:09". */
    private static String formatTime(double seconds) {
        long s = Math.round(seconds);
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }
}
