/*
 * Two save modes with fixed integer raw values; createWithRawValue maps a stored integer back by
 * searching values() and returns the given fallback for any unknown value.
 */
package nl.teltevex.topogps.route.list;

/**
 * Whether the route list stores its filter and filter state when they change: not at all, or as
 * the route filter the main screen opens the list with ("routeFilterState", "routeFilterPars").
 */
public enum RouteFilterSaveModus {
    DO_NOT_SAVE(0),
    SAVE_AS_ROUTES(1);

    private final int rawValue;

    RouteFilterSaveModus(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    public static RouteFilterSaveModus createWithRawValue(int rawValue, RouteFilterSaveModus fallback) {
        for (RouteFilterSaveModus modus : values()) {
            if (modus.rawValue == rawValue) return modus;
        }
        return fallback;
    }
}
