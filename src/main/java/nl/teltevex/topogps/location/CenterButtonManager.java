/*
 * Keeps the centre button in step with MapViewPositionManager's auto-centre and auto-rotate flags.
 * A push only asks the position manager to switch. The manager calls back through the listener
 * methods, and update works out the state from its flags and shows it on the dashboard. The stored
 * state therefore comes from the manager and is never set by the push itself.
 */
package nl.teltevex.topogps.location;

import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.mapviewmanager.MapViewPositionManager;
import nl.teltevex.topogps.mapviewmanager.MapViewPositionManagerAutoCenterAndRotateListener;

/**
 * The centre button's state: NORMAL (the map stays put), FOLLOW (the map follows the position) and
 * ROTATE (it also turns with the heading). Each push moves to the next state, ROTATE back to
 * NORMAL, by switching the position manager; the state follows the position manager's switches
 * and is shown on the dashboard's button.
 */
public class CenterButtonManager implements MapViewPositionManagerAutoCenterAndRotateListener {

    public enum CenterButtonState { NORMAL, FOLLOW, ROTATE }

    private final Dashboard dashboard;
    private final MapViewPositionManager positionManager;
    private CenterButtonState centerButtonState;

    public CenterButtonManager(Dashboard dashboard, MapViewPositionManager positionManager) {
        this.dashboard = dashboard;
        this.positionManager = positionManager;
        // Registering before the first update means every later switch, whether from this button
        // or elsewhere, reaches update.
        positionManager.setAutoCenterAndRotateListener(this);
        update();
    }

    public CenterButtonState getCenterButtonState() {
        return centerButtonState;
    }

    /**
     * The state is set in the constructor, so this switch never sees null.
     */
    public void centerButtonPushed() {
        switch (centerButtonState) {
            case NORMAL:
                positionManager.setAutoCenterOnLocation(true);
                break;
            case FOLLOW:
                positionManager.setAutoRotateToDirection(true, true);
                break;
            default:
                // Each setter reports back, so the state passes through FOLLOW before it reaches
                // NORMAL.
                positionManager.setAutoRotateToDirection(false, true);
                positionManager.setAutoCenterOnLocation(false);
                break;
        }
    }

    private void update() {
        // Rotation takes precedence, so with both flags on the state is ROTATE.
        centerButtonState = positionManager.isAutoRotateToDirection() ? CenterButtonState.ROTATE
                : positionManager.isAutoCenterOnLocation() ? CenterButtonState.FOLLOW : CenterButtonState.NORMAL;
        dashboard.setCenterButtonState(centerButtonState);
    }

    @Override
    public void mapViewManagerDidSetAutoCenterOnLocation(boolean autoCenterOnLocation) {
        update();
    }

    @Override
    public void mapViewManagerDidSetAutoRotateToDirection(boolean autoRotateToDirection) {
        update();
    }
}
