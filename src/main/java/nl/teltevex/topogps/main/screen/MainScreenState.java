/*
 * Plain data holder that MainScreen.getState fills and MainScreen.setState applies; a fresh
 * instance means an open menu and panel index 0.
 */
package nl.teltevex.topogps.main.screen;

import nl.teltevex.topogps.main.screen.addons.menu.MenuState;

/** What the main screen shows again at its next start: the menu open or closed, and the dashboard panel. */
public class MainScreenState {
    public MenuState menuState = MenuState.OPEN;
    public int dashboardPanelIndex = 0;
}
