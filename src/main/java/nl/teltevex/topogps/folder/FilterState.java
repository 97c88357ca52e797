/*
 * Two states of a filter list, each with a fixed int that is used to store it in a saved bundle.
 */
package nl.teltevex.topogps.folder;

/**
 * Whether a list shows its folder (DISABLED) or the items its filter keeps (ENABLED).
 */
public enum FilterState {
    DISABLED(0),
    ENABLED(1);

    private final int rawValue;

    FilterState(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Maps a stored int back to its state. An int that matches no state returns fallback, which
     * may be null.
     */
    public static FilterState createWithRawValue(int rawValue, FilterState fallback) {
        for (FilterState state : values()) {
            if (state.rawValue == rawValue) return state;
        }
        return fallback;
    }
}
