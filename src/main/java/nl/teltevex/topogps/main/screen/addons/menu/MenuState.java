package nl.teltevex.topogps.main.screen.addons.menu;

/** OPENING and CLOSING while the menu strip slides. */
public enum MenuState {
    OPEN,
    CLOSED,
    OPENING,
    CLOSING
}
