/*
 * Route kinds with fixed integer raw values; createWithRawValue turns a stored integer back into a
 * kind.
 */
package nl.teltevex.topogps.route;

/**
 * Kind of route; the raw value is what files and the caches store.
 */
public enum RouteType {
    UNKNOWN(0),
    WALKING(1),
    CYCLING(2),
    RUNNING(3),
    CAR(4),
    BOAT(5);

    private final int rawValue;

    RouteType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Linear search; an unknown value such as 9 returns the caller's fallback, which may be null.
     */
    public static RouteType createWithRawValue(int rawValue, RouteType fallback) {
        for (RouteType type : values()) {
            if (type.rawValue == rawValue) return type;
        }
        return fallback;
    }
}
