/*
 * Robolectric tests of the dashboard's controls. The first test drives the panel manager by
 * setting route distance, record time, record distance, measurement system and position, and reads
 * the formatted panel text and the record button's title. It also checks the ids reported for
 * panel taps and button clicks. The second test wires a CenterButtonManager to a
 * MapViewPositionManager and checks that clicks on the first button cycle its state. It also
 * checks that a change made on the position manager alone is reflected in that state.
 */
package nl.teltevex.topogps.main.screen.addons.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.location.CenterButtonManager;
import nl.teltevex.topogps.location.CenterButtonManager.CenterButtonState;
import nl.teltevex.topogps.mapaddons.TopoButton;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.mapviewmanager.MapViewPositionManager;
import nl.teltevex.topogps.mapviewmanager.TestMapViews;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final List<Integer> clicked = new ArrayList<>();
    private final Dashboard dashboard = new Dashboard(RuntimeEnvironment.getApplication(), FormatSystemOfMeasurement.METRIC, 1f,
            DashboardPanel.Modus.TALL, DisplayCoordinates.getInstance());
    private final DashboardPanelManager panels = dashboard.getControllerView().getDashboardPanelManager();

    /**
     * Sends a down and an up event 50 ms apart at one point inside the panels, which the panel
     * manager handles as a tap.
     */
    private void tapPanels() {
        long now = SystemClock.uptimeMillis();
        panels.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 30, 0));
        panels.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 30, 0));
    }

    @Test
    public void panelsShowTheRouteDistanceAndTheRecording() {
        dashboard.setTopoButtonListener(new TopoButtonListener() {
            @Override
            public void onTopoButtonClicked(int buttonId) {
                clicked.add(buttonId);
            }

            @Override
            public void onTopoButtonLongClicked(int buttonId) {
            }
        });
        // The record button is the panel manager's last child.
        TopoButton recordButton = (TopoButton) panels.getChildAt(panels.getChildCount() - 1);
        assertEquals("Rec", recordButton.getTitle());

        panels.setRouteDistance(12.345);
        // 3909 s is 1 h 5 min 9 s, shown further down as 1:05:09.
        panels.setRecordTime(3909);
        panels.setRecordDistance(2.5);
        panels.setPanel(1);
        // 12.345 km is shown with one decimal as 12.3 km.
        assertEquals("12.3 km", panels.getPanel().getValue());
        tapPanels();
        panels.setPanel(-1);
        assertEquals("1:05:09  2.50 km", panels.getPanel().getValue());
        // While a record time is set, the record button reads Stop.
        assertEquals("Stop", recordButton.getTitle());
        tapPanels();
        recordButton.performClick();
        // Panel taps report 101 and 102 and the record button reports 100, in the order they
        // happened.
        assertEquals(List.of(101, 102, 100), clicked);

        panels.setSystemOfMeasurement(FormatSystemOfMeasurement.IMPERIAL);
        assertTrue(panels.getPanel().getValue().endsWith(" mi"));
        // NaN stands for no recording: both values show as a dash and the button goes back to Rec.
        panels.setRecordTime(Double.NaN);
        panels.setRecordDistance(Double.NaN);
        assertEquals("–  –", panels.getPanel().getValue());
        assertEquals("Rec", recordButton.getTitle());

        // A tap on the position shows it in the next notation.
        panels.setPanel(0);
        panels.setPositionWGS(new DBPoint(52.1, 5.2));
        // Decimal degrees are shown with six decimals.
        assertEquals("WGS84 52.100000 5.200000", panels.getPanel().getValue());
        tapPanels();
        // Degrees and minutes: 0.1 degree is 6.000 minutes and 0.2 degree is 12.000 minutes.
        assertEquals("WGS84 DM N 52°06.000' E 5°12.000'", panels.getPanel().getValue());
    }

    @Test
    public void centerButtonCyclesNormalFollowRotate() {
        MapViewPositionManager positionManager = new MapViewPositionManager(RuntimeEnvironment.getApplication(), TestMapViews.create(MapID.BE_TOPO, 400, 600));
        CenterButtonManager manager = new CenterButtonManager(dashboard, positionManager);
        dashboard.setTopoButtonListener(new TopoButtonListener() {
            @Override
            public void onTopoButtonClicked(int buttonId) {
                // Only the button with id 0 goes to the center button manager.
                if (buttonId == 0) manager.centerButtonPushed();
            }

            @Override
            public void onTopoButtonLongClicked(int buttonId) {
            }
        });
        // The center button is the controller view's first child.
        View centerButton = dashboard.getControllerView().getChildAt(0);
        assertEquals(CenterButtonState.NORMAL, manager.getCenterButtonState());
        centerButton.performClick();
        assertEquals(CenterButtonState.FOLLOW, manager.getCenterButtonState());
        assertTrue(positionManager.isAutoCenterOnLocation());
        assertEquals("Follow", ((TopoButton) centerButton).getTitle());
        centerButton.performClick();
        assertEquals(CenterButtonState.ROTATE, manager.getCenterButtonState());
        assertTrue(positionManager.isAutoRotateToDirection());
        centerButton.performClick();
        assertEquals(CenterButtonState.NORMAL, manager.getCenterButtonState());
        // Back to NORMAL, both following and rotating are switched off.
        assertFalse(positionManager.isAutoCenterOnLocation() || positionManager.isAutoRotateToDirection());
        assertEquals("Center", ((TopoButton) centerButton).getTitle());

        // The state follows the position manager when something else switches it.
        positionManager.setAutoRotateToDirection(true, false);
        assertEquals(CenterButtonState.ROTATE, manager.getCenterButtonState());
    }
}
